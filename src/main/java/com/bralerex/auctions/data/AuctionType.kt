/*
 * Chooses how Auction.effectivePrice reads: BIN takes the starting price, BID takes the current
 * bid.
 */
package com.bralerex.auctions.data

enum class AuctionType {
    BIN,
    BID
}
