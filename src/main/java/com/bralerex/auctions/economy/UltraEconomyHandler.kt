/*
 * Delegates balance and transfers to UltraEconomyApi for one currency id taken from config.
 * Exceptions are logged and mapped to 0.0 or false, matching the other handlers.
 */
package com.bralerex.auctions.economy

import com.kingpixel.ultraeconomy.api.UltraEconomyApi
import com.bralerex.auctions.PokeAuctions
import java.math.BigDecimal
import java.util.UUID

class UltraEconomyHandler : EconomyHandler() {
    /**
     * Read once at construction, so later config changes do not reach an existing handler.
     */
    private val currencyId: String = PokeAuctions.config.currencyId
    
    override fun getBalance(playerUuid: UUID): Double {
        return try {
            val balance = UltraEconomyApi.getBalance(playerUuid, currencyId)
            // A null balance from the API is reported as 0.0, the same as a failed lookup.
            balance?.toDouble() ?: 0.0
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to get balance", e)
            0.0
        }
    }
    
    override fun withdraw(playerUuid: UUID, amount: Double): Boolean {
        return try {
            // valueOf converts through the double's string form, e.g. 2.5 becomes exactly 2.5.
            val bigDecimalAmount = BigDecimal.valueOf(amount)
            UltraEconomyApi.withdraw(playerUuid, currencyId, bigDecimalAmount)
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to withdraw", e)
            false
        }
    }
    
    override fun deposit(playerUuid: UUID, amount: Double): Boolean {
        return try {
            val bigDecimalAmount = BigDecimal.valueOf(amount)
            UltraEconomyApi.deposit(playerUuid, currencyId, bigDecimalAmount)
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to deposit", e)
            false
        }
    }
}
