/*
 * Keeps balances in an in-memory map, so they exist only as long as this instance; a player
 * missing from the map starts at 10000.
 */
package com.bralerex.auctions.economy

import java.util.UUID

/**
 * Dummy economy handler used when no economy mod is present
 */
class DummyEconomyHandler : EconomyHandler() {
    private val balances = mutableMapOf<UUID, Double>()
    
    override fun getBalance(playerUuid: UUID): Double {
        return balances.getOrDefault(playerUuid, 10000.0) // Default 10k coins
    }
    
    /**
     * Fails without changing anything when the balance is below the amount; e.g. 10000 minus 2500
     * stores 7500.
     */
    override fun withdraw(playerUuid: UUID, amount: Double): Boolean {
        val balance = getBalance(playerUuid)
        if (balance < amount) {
            return false
        }
        balances[playerUuid] = balance - amount
        return true
    }
    
    override fun deposit(playerUuid: UUID, amount: Double): Boolean {
        // Always succeeds, and an unseen player is credited on top of the 10000 default.
        balances[playerUuid] = getBalance(playerUuid) + amount
        return true
    }
}
