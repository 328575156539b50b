/*
 * Holds the immutable message records for auctions: list and storage payloads carry their data as
 * one JSON string, and requests carry an auction or expired-item id, a bid amount, or creation
 * settings.
 */
package com.bralerex.auctions.network

object AuctionPackets {

    @JvmRecord
    data class AuctionListPayload(val auctionsJson: String)

    /**
     * The placeholder byte, defaulting to zero, gives this data-less request a field.
     */
    @JvmRecord
    data class StorageRequest(val placeholder: Byte = 0)

    @JvmRecord
    data class StorageListPayload(val storageJson: String)

    @JvmRecord
    data class PurchaseRequest(val auctionId: Long)

    @JvmRecord
    data class BidRequest(val auctionId: Long, val amount: Double)

    @JvmRecord
    data class CancelRequest(val auctionId: Long)

    @JvmRecord
    data class ClaimItemRequest(val expiredItemId: Long)

    @JvmRecord
    data class ClaimAllRequest(val placeholder: Byte = 0)

    @JvmRecord
    data class CreateAuctionRequest(
        val auctionType: String,
        val price: Double,
        val durationHours: Int,
        val slotIndex: Int
    )
}
