/*
 * Lifecycle states of an auction; Auction.isExpired can report true only under ACTIVE.
 */
package com.bralerex.auctions.data

enum class AuctionStatus {
    ACTIVE,
    SOLD,
    EXPIRED,
    CANCELLED
}
