/*
 * Three tabs; ordinal and values() follow the declared order.
 */
package com.bralerex.auctions.client.screen

enum class AuctionTab {
    MY_LISTINGS,
    AUCTION_HOUSE,
    BIDS
}
