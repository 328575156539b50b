/*
 * Compares by startingPrice with the operands swapped, so 300.0 sorts before 100.0; a bid auction
 * ranks by its starting price, not its currentBid.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState
import java.util.Comparator
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Orders auctions by starting price (highest first). */
@Environment(EnvType.CLIENT)
class PriceHighestFirstComparator :
  Comparator<AuctionClientState.ClientAuction> {
  override fun compare(a: AuctionClientState.ClientAuction, b: AuctionClientState.ClientAuction): Int {
    return b.startingPrice compareTo a.startingPrice
  }
}
