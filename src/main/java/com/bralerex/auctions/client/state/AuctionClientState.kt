/*
 * Holds the auction list and storage list most recently received as JSON arrays and parsed with
 * Gson. Both lists start empty, each load replaces its list wholesale, and screens read the fields
 * directly.
 */
package com.bralerex.auctions.client.state

import com.google.gson.Gson
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * What the client last heard from the server: the active auctions and the player's storage.
 */
@Environment(EnvType.CLIENT)
object AuctionClientState {

    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor, and keys
     * missing from the JSON keep these defaults when Gson builds the object.
     */
    data class ClientAuction(
        val id: Long = 0,
        val sellerName: String = "",
        val itemStackNbt: String = "",
        val itemName: String = "",
        val auctionType: String = "BIN",
        val startingPrice: Double = 0.0,
        val currentBid: Double = 0.0,
        val currentBidderName: String? = null,
        val expiresAt: Long = 0,
        val pokemonSpecies: String? = null,
        val pokemonLevel: Int? = null,
        val pokemonShiny: Boolean = false
    )

    data class StorageItem(
        val id: Long = 0,
        val itemName: String = "",
        val itemNbt: String = "",
        val reason: String = ""
    )

    var auctions: List<ClientAuction> = emptyList()
    var storage: List<StorageItem> = emptyList()

    /**
     * Replaces the list rather than merging, so an auction absent from the latest JSON disappears
     * from the client.
     */
    fun loadFromJson(json: String) {
        auctions = Gson().fromJson(json, Array<ClientAuction>::class.java).toList()
    }

    /**
     * Storage is replaced in the same way, and ExpiredItemsScreen.refreshGrid reads this list.
     */
    fun loadStorageFromJson(json: String) {
        storage = Gson().fromJson(json, Array<StorageItem>::class.java).toList()
    }
}
