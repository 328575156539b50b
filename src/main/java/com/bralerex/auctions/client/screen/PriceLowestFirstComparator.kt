/*
 * Compares by startingPrice in natural Double order, so 20.0 sorts before 50.0; a bid auction
 * ranks by its starting price, not its currentBid.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState
import java.util.Comparator
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Orders auctions by starting price (lowest first). */
@Environment(EnvType.CLIENT)
class PriceLowestFirstComparator : Comparator<AuctionClientState.ClientAuction> {
  override fun compare(a: AuctionClientState.ClientAuction, b: AuctionClientState.ClientAuction): Int {
    return a.startingPrice compareTo b.startingPrice
  }
}
