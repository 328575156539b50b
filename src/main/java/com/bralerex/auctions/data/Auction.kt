/*
 * Holds one listing's item, pricing, bid state and lifecycle status, and works out time and price
 * values from the system clock on each read. Only status can be reassigned and bids is a mutable
 * list, so any other field, currentBid included, changes only through a copy.
 */
package com.bralerex.auctions.data

import java.util.UUID

data class Auction(
    val id: Long,
    val sellerUuid: UUID,
    val sellerName: String,
    val itemStackNbt: String, // Serialized ItemStack as NBT string
    val itemId: String,
    val itemName: String,
    val itemCount: Int,
    val auctionType: AuctionType,
    val startingPrice: Double,
    val buyoutPrice: Double?,
    val currentBid: Double = 0.0,
    val currentBidderUuid: UUID? = null,
    val currentBidderName: String? = null,
    val bids: MutableList<Bid> = mutableListOf(),
    val createdAt: Long = System.currentTimeMillis(),
    val expiresAt: Long,
    var status: AuctionStatus = AuctionStatus.ACTIVE,
    // Pokemon-specific fields
    val pokemonSpecies: String? = null,
    val pokemonLevel: Int? = null,
    val pokemonShiny: Boolean = false,
    val pokemonNature: String? = null,
    val pokemonAbility: String? = null
) {
    /**
     * True only while status is still ACTIVE and the clock is strictly past expiresAt, so once
     * status leaves ACTIVE this stays false.
     */
    val isExpired: Boolean get() = System.currentTimeMillis() > expiresAt && status == AuctionStatus.ACTIVE

    /**
     * Clamped at zero so callers never get a negative remaining time.
     */
    fun timeRemaining(): Long = maxOf(0, expiresAt - System.currentTimeMillis())

    fun timeRemainingFormatted(): String {
        val remaining = timeRemaining()
        if (remaining <= 0) return "Expired"
        val seconds = remaining / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        return when {
            // Integer division truncates each unit; e.g. 90,061,000 ms gives 90061 s, 1501 m, 25 h
            // and 1 d, shown as "1d 1h", with minutes and seconds dropped.
            days > 0 -> "${days}d ${hours % 24}h"
            hours > 0 -> "${hours}h ${minutes % 60}m"
            minutes > 0 -> "${minutes}m ${seconds % 60}s"
            else -> "${seconds}s"
        }
    }

    /**
     * BIN always uses startingPrice, whatever the bid fields hold.
     */
    val effectivePrice: Double get() = when (auctionType) {
        AuctionType.BIN -> startingPrice
        // A currentBid of zero counts as no bid yet, so the starting price applies.
        AuctionType.BID -> if (currentBid > 0) currentBid else startingPrice
    }

    /**
     * Rounds up to the next hundredth; e.g. a current bid of 33 gives 35.475, then ceil(3547.5) /
     * 100 = 35.48.
     */
    val minNextBid: Double get() = if (currentBid > 0) {
        // Minimum increment is 7.5%
        Math.ceil(currentBid * 1.075 * 100) / 100
    } else {
        startingPrice
    }
}
