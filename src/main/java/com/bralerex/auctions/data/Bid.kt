/*
 * Records one offer on an auction, stamped with the clock at creation unless a timestamp is given.
 */
package com.bralerex.auctions.data

import java.util.UUID

data class Bid(
    val bidderUuid: UUID,
    val bidderName: String,
    val amount: Double,
    val timestamp: Long = System.currentTimeMillis()
)
