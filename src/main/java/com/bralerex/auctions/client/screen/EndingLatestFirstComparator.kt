/*
 * Compares two ClientAuction values by their Long expiresAt with the operands swapped, so a larger
 * timestamp sorts first; equal timestamps return zero and keep their relative order in a stable
 * sort.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState
import java.util.Comparator
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Orders auctions by expire timestamp (latest expiring first). */
@Environment(EnvType.CLIENT)
class EndingLatestFirstComparator :
  Comparator<AuctionClientState.ClientAuction> {
  override fun compare(a: AuctionClientState.ClientAuction, b: AuctionClientState.ClientAuction): Int {
    return b.expiresAt compareTo a.expiresAt
  }
}
