/*
 * Bridges the handler contract to Impactor's EconomyService, using its primary currency. Each call
 * fetches the service, currency and account anew and blocks on the account future, so it waits on
 * the calling thread. Any exception is logged and mapped to a neutral result, 0.0 for balance and
 * false for transfers, so callers cannot tell a failure from an empty account or a refused
 * transfer.
 */
package com.bralerex.auctions.economy

import com.bralerex.auctions.PokeAuctions
import java.math.BigDecimal
import java.util.UUID
import net.impactdev.impactor.api.economy.EconomyService

class ImpactorEconomyHandler : EconomyHandler() {
    override fun getBalance(playerUuid: UUID): Double {
        return try {
            val economyService = EconomyService.instance()
            val primaryCurrency = economyService.currencies().primary()
            // join blocks until the account lookup completes; a failed lookup surfaces as an
            // exception caught below.
            val account = economyService.account(primaryCurrency, playerUuid).join()
            account.balance().toDouble()
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to get Impactor balance", e)
            0.0
        }
    }
    
    override fun withdraw(playerUuid: UUID, amount: Double): Boolean {
        return try {
            val economyService = EconomyService.instance()
            val primaryCurrency = economyService.currencies().primary()
            val account = economyService.account(primaryCurrency, playerUuid).join()
            // valueOf uses the double's shortest decimal string, so 0.1 becomes 0.1 rather than
            // its exact binary expansion.
            val bigDecimalAmount = BigDecimal.valueOf(amount)
            val transaction = account.withdraw(bigDecimalAmount)
            transaction.successful()
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to withdraw from Impactor", e)
            false
        }
    }
    
    override fun deposit(playerUuid: UUID, amount: Double): Boolean {
        return try {
            val economyService = EconomyService.instance()
            val primaryCurrency = economyService.currencies().primary()
            val account = economyService.account(primaryCurrency, playerUuid).join()
            val bigDecimalAmount = BigDecimal.valueOf(amount)
            val transaction = account.deposit(bigDecimalAmount)
            transaction.successful()
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to deposit to Impactor", e)
            false
        }
    }
}
