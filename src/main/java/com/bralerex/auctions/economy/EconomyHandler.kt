/*
 * Defines the balance, withdraw and deposit contract that each concrete handler implements, plus a
 * shared affordability check built on getBalance. The factory picks one implementation from flags
 * on PokeAuctions, preferring UltraEconomy over Impactor when both are set, and falls back to the
 * in-memory dummy otherwise.
 */
package com.bralerex.auctions.economy

import com.bralerex.auctions.PokeAuctions
import java.util.UUID

/**
 * Abstract economy handler
 */
abstract class EconomyHandler {
    abstract fun getBalance(playerUuid: UUID): Double
    abstract fun withdraw(playerUuid: UUID, amount: Double): Boolean
    abstract fun deposit(playerUuid: UUID, amount: Double): Boolean
    
    /**
     * True when the balance equals the amount exactly, e.g. 500 against 500.
     */
    fun hasBalance(playerUuid: UUID, amount: Double): Boolean {
        return getBalance(playerUuid) >= amount
    }
    
    companion object {
        /**
         * Reads the flags at call time, so they need to be set before the handler is created.
         */
        fun create(): EconomyHandler {
            return when {
                PokeAuctions.hasUltraEconomy -> {
                    PokeAuctions.LOGGER.info("Using UltraEconomy for transactions")
                    UltraEconomyHandler()
                }
                PokeAuctions.hasImpactor -> {
                    PokeAuctions.LOGGER.info("Using Impactor for transactions")
                    ImpactorEconomyHandler()
                }
                else -> {
                    PokeAuctions.LOGGER.warn("No economy mod detected! Using dummy handler.")
                    DummyEconomyHandler()
                }
            }
        }
    }
}
