/*
 * Registers the client's handlers for the two auction payloads on the shared channel. An auction
 * list replaces the client auction state from its JSON and opens a new AuctionBrowseScreen. A
 * storage list replaces the stored-item state, then refreshes an ExpiredItemsScreen that is
 * already open or opens a new one. In both handlers the state is loaded before any screen is built
 * or refreshed.
 */
package com.bralerex.auctions.client

import com.bralerex.auctions.client.screen.AuctionBrowseScreen
import com.bralerex.auctions.client.screen.ExpiredItemsScreen
import com.bralerex.auctions.client.state.AuctionClientState
import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object AuctionNetworkingClient {

    fun registerClient() {
        AuctionNetworking.CHANNEL.registerClientbound(AuctionPackets.AuctionListPayload::class.java) { message, access ->
            AuctionClientState.loadFromJson(message.auctionsJson)
            class_310.method_1551().method_1507(AuctionBrowseScreen())
        }

        AuctionNetworking.CHANNEL.registerClientbound(AuctionPackets.StorageListPayload::class.java) { message, access ->
            AuctionClientState.loadStorageFromJson(message.storageJson)
            val currentScreen = class_310.method_1551().field_1755
            if (currentScreen is ExpiredItemsScreen) {
                currentScreen.refreshGrid()
            } else {
                class_310.method_1551().method_1507(ExpiredItemsScreen())
            }
        }
    }
}
