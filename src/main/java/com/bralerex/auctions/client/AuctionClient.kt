/*
 * Client entry point that registers the client networking handlers. Its companion holds three
 * texture locations under the pokegold-auctions namespace and the title markers used to recognize
 * the mod's own screens.
 */
package com.bralerex.auctions.client

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

@Environment(EnvType.CLIENT)
class AuctionClient : ClientModInitializer {

    companion object {
        val TEXTURE_6ROW: class_2960 = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_6row.png")
        val TEXTURE_4ROW: class_2960 = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_4row.png")
        val TEXTURE_SEARCH: class_2960 = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_search.png")

        // Markers to identify our custom screens
        const val GUI_TAG = "§k§r"
        const val SEARCH_TAG = "§k§rSEARCH"

        /**
         * SEARCH_TAG begins with GUI_TAG, so every search title also passes isOurGui; check
         * isSearchGui first to tell the two apart.
         */
        fun isOurGui(title: String): Boolean = title.startsWith(GUI_TAG)
        fun isSearchGui(title: String): Boolean = title.startsWith(SEARCH_TAG)
    }

    override fun onInitializeClient() {
        AuctionNetworkingClient.registerClient()
        println("[PokeGold Auctions] Client initialized")
    }
}
