/*
 * Builds a chest-style server GUI of active auctions for players without the client mod,
 * optionally filtered by a search term and paged 45 at a time. Each instance is a fixed snapshot:
 * paging, searching and opening an auction all close it and open a new AuctionBrowseGui or an
 * AuctionDetailGui. Slots 0 to 44 hold listings, and slots 45, 49 and 53 hold the previous-page,
 * search and next-page controls.
 */
package com.bralerex.auctions.gui

import com.bralerex.auctions.PokeAuctions
import com.bralerex.auctions.client.AuctionClient
import com.bralerex.auctions.data.Auction
import com.bralerex.auctions.data.AuctionType
import com.bralerex.auctions.util.ItemSerializer

import eu.pb4.sgui.api.elements.GuiElement
import eu.pb4.sgui.api.elements.GuiElementBuilder
import eu.pb4.sgui.api.gui.AnvilInputGui
import eu.pb4.sgui.api.gui.SimpleGui

import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3917

/**
 * Chest view of the active auctions, for players without the client mod.
 */
class AuctionBrowseGui(
    player: class_3222,
    private val search: String? = null,
    private val page: Int = 0
) : SimpleGui(class_3917.field_17327, player, false) {

    init {
        // When a search is set, it is appended to the title after a separator.
        setTitle(class_2561.method_43470("${AuctionClient.GUI_TAG}§6§lAuction House" + (search?.let { " §8- §f$it" } ?: "")))
        // Matching is a case-insensitive substring test on item name, seller name or Pokemon
        // species. A null species never matches, and a null term keeps every auction.
        val term = search?.lowercase()
        val auctions = PokeAuctions.auctionManager.getActiveAuctions()
            .filter {
                term == null || it.itemName.lowercase().contains(term) || it.sellerName.lowercase().contains(term) ||
                    it.pokemonSpecies?.lowercase()?.contains(term) == true
            }
            .sortedBy { it.expiresAt }
        // Sorted by expiresAt ascending, page p shows entries p*45 to p*45+44 from slot 0 onward;
        // for example, page 1 of 100 auctions shows entries 45 to 89.
        auctions.drop(page * PAGE_SIZE).take(PAGE_SIZE).forEachIndexed { slot, auction -> setSlot(slot, auctionElement(auction)) }

        // The previous-page button appears only from page 1 onward.
        if (page > 0) setSlot(45, pageButton("§e« Previous Page", page - 1))
        // With 45 auctions, page 0 checks 45 < 45 and shows no next button; with 46 auctions, the
        // button appears.
        if ((page + 1) * PAGE_SIZE < auctions.size) setSlot(53, pageButton("§eNext Page »", page + 1))
        setSlot(49, GuiElementBuilder(class_1802.field_8448)
            .setName(class_2561.method_43470("§b§lSearch"))
            .addLoreLine(class_2561.method_43470("§7Item, seller or species"))
            .setCallback { _, _, _ -> openSearch() }
            .build())
    }

    private fun auctionElement(auction: Auction): GuiElement {
        val symbol = PokeAuctions.config.currencySymbol
        // The icon is the listed stack deserialized with the viewing player's method_56673().
        val builder = GuiElementBuilder.from(ItemSerializer.deserialize(auction.itemStackNbt, player.method_56673()))
            .setName(class_2561.method_43470("§f${auction.itemName}"))
        if (auction.auctionType == AuctionType.BIN) {
            builder.addLoreLine(class_2561.method_43470("§7Price: §a$symbol${auction.startingPrice}"))
        } else {
            // A bid auction shows Current Bid once any bid exists and Starting Bid otherwise, with
            // effectivePrice as the amount, while a BIN auction shows startingPrice.
            val label = if (auction.currentBid > 0) "Current Bid" else "Starting Bid"
            builder.addLoreLine(class_2561.method_43470("§7$label: §e$symbol${auction.effectivePrice}"))
        }
        return builder
            .addLoreLine(class_2561.method_43470("§7Seller: §f${auction.sellerName}"))
            .addLoreLine(class_2561.method_43470("§7Time Left: §e${auction.timeRemainingFormatted()}"))
            .setCallback { _, _, _ ->
                close()
                // The detail GUI receives the Auction object captured when this page was built.
                AuctionDetailGui(player, auction).open()
            }
            .build()
    }

    private fun pageButton(name: String, target: Int): GuiElement = GuiElementBuilder(class_1802.field_8236)
        .setName(class_2561.method_43470(name))
        .setCallback { _, _, _ ->
            close()
            // Keeps the current search when changing page.
            AuctionBrowseGui(player, search, target).open()
        }
        .build()

    private fun openSearch() {
        val anvil = AnvilInputGui(player, false)
        anvil.setTitle(class_2561.method_43470(AuctionClient.SEARCH_TAG))
        anvil.setSlot(2, GuiElementBuilder(class_1802.field_8448)
            .setName(class_2561.method_43470("§a§lSearch"))
            .setCallback { _, _, _ ->
                anvil.close()
                // Blank input clears the search and reopens the full list at page 0; any other
                // input opens page 0 of the filtered list.
                AuctionBrowseGui(player, anvil.getInput().ifBlank { null }).open()
            }
            .build())
        // This GUI closes before the anvil opens, and the anvil's search button later opens a
        // fresh browse GUI.
        close()
        anvil.open()
    }

    companion object {
        private const val PAGE_SIZE = 45
    }
}
