/*
 * Shows one auction on a 36-slot screen and turns clicks into calls on the shared auction manager.
 * The constructor sets the title and draws every slot once through refresh. The drawing offers
 * cancel, buy or bid buttons depending on who is viewing and on the listing type. It reads the
 * viewer's balance a single time to decide which buttons get click handlers. Each handler plays a
 * click sound and then runs buyNow, placeBid or cancelAuction, which report the Result in chat and
 * close or replace the screen. The screen keeps no state beyond the auction passed in, so it shows
 * the data as it was when opened.
 */
package com.bralerex.auctions.gui

import com.bralerex.auctions.PokeAuctions
import com.bralerex.auctions.data.Auction
import com.bralerex.auctions.data.AuctionType
import com.bralerex.auctions.util.ItemSerializer

import eu.pb4.sgui.api.elements.GuiElementBuilder
import eu.pb4.sgui.api.gui.SimpleGui

import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3917

/**
 * Detail view for a single auction.
 */
class AuctionDetailGui(
    player: class_3222,
    private val auction: Auction
) : SimpleGui(class_3917.field_18666, player, false) {

    init {
        // The title only tells BIN apart from everything else, so any non-BIN AuctionType is
        // labelled as an auction.
        val typeStr = if (auction.auctionType == AuctionType.BIN) "§a⚡ Buy Now" else "§6⚔ Auction"
        setTitle(class_2561.method_43470("§k§r$typeStr §8- §f${auction.itemName}"))
        // refresh runs only here; after a successful bid the view is rebuilt by opening a new
        // instance with freshly fetched data rather than redrawing this one.
        refresh()
    }

    private fun refresh() {
        // The config is read once per draw and supplies the currency symbol and name for every
        // price and balance line below.
        val config = PokeAuctions.config
        
        // Fill background
        for (i in 0 until 36) {
            // Slots are written in layers: filler everywhere first, then the border rows, then
            // content and buttons. Later setSlot calls replace earlier ones at the same index.
            setSlot(i, GuiElementBuilder(class_1802.field_8157)
                .setName(class_2561.method_43470("§r"))
                .build())
        }

        // Top border
        for (i in 0..8) {
            // Indices 0..8 are the first row of nine, and 27..35 below are the last, since 36
            // slots make four rows.
            setSlot(i, GuiElementBuilder(class_1802.field_8879)
                .setName(class_2561.method_43470("§4§l═══════════"))
                .build())
        }

        // Bottom border
        for (i in 27..35) {
            // Slots 27, 28, 29, 30 and 35 in this row are overwritten later by the back, action
            // and close buttons.
            setSlot(i, GuiElementBuilder(class_1802.field_8879)
                .setName(class_2561.method_43470("§4§l═══════════"))
                .build())
        }

        // Item display (center)
        val itemDisplay = ItemSerializer.deserialize(auction.itemStackNbt, player.method_56673())
        // The element is built from the deserialized stack so it shows that item, and then its
        // name is replaced with the stored itemName.
        val displayBuilder = GuiElementBuilder.from(itemDisplay)
        displayBuilder.setName(class_2561.method_43470("§f§l${auction.itemName}"))
        
        // Add lore with auction info
        displayBuilder.addLoreLine(class_2561.method_43470("§8━━━━━━━━━━━━━━━"))
        displayBuilder.addLoreLine(class_2561.method_43470("§7Merchant: §f${auction.sellerName}"))
        displayBuilder.addLoreLine(class_2561.method_43470("§7Time Left: §e${auction.timeRemainingFormatted()}"))
        
        // Pokémon lines appear only when pokemonSpecies is set. Nature and ability are each added
        // only when non-null, and a shiny listing gets a star prefix.
        if (auction.pokemonSpecies != null) {
            displayBuilder.addLoreLine(class_2561.method_43470(""))
            val shinyStr = if (auction.pokemonShiny) "§e★ " else ""
            displayBuilder.addLoreLine(class_2561.method_43470("$shinyStr§d${auction.pokemonSpecies} §bLv.${auction.pokemonLevel}"))
            if (auction.pokemonNature != null) {
                displayBuilder.addLoreLine(class_2561.method_43470("§7Nature: §e${auction.pokemonNature}"))
            }
            if (auction.pokemonAbility != null) {
                displayBuilder.addLoreLine(class_2561.method_43470("§7Ability: §6${auction.pokemonAbility}"))
            }
        }
        displayBuilder.addLoreLine(class_2561.method_43470("§8━━━━━━━━━━━━━━━"))
        // 13 is row 1, column 4 (13 = 1*9 + 4), the middle of the second row, and the price sits
        // directly below it at 22 (2*9 + 4).
        setSlot(13, displayBuilder.build())

        // Price display
        val priceDisplay = GuiElementBuilder(class_1802.field_8695)
        // For BIN the fixed price is startingPrice, and the total-bid lines are shown only for
        // non-BIN listings.
        if (auction.auctionType == AuctionType.BIN) {
            priceDisplay.setName(class_2561.method_43470("§6§l💰 Price: §a${config.currencySymbol}${auction.startingPrice}"))
        } else {
            // A currentBid of zero or less counts as no bids yet, so the starting price is shown
            // instead of a bidder and a minimum next bid.
            if (auction.currentBid > 0) {
                priceDisplay.setName(class_2561.method_43470("§6§l💰 Current Bid: §e${config.currencySymbol}${auction.currentBid}"))
                priceDisplay.addLoreLine(class_2561.method_43470("§7By: §f${auction.currentBidderName}"))
                priceDisplay.addLoreLine(class_2561.method_43470("§7Min next bid: §e${config.currencySymbol}${auction.minNextBid}"))
            } else {
                priceDisplay.setName(class_2561.method_43470("§6§l💰 Starting Bid: §e${config.currencySymbol}${auction.startingPrice}"))
            }
            priceDisplay.addLoreLine(class_2561.method_43470(""))
            priceDisplay.addLoreLine(class_2561.method_43470("§8${auction.bids.size} total bids"))
        }
        setSlot(22, priceDisplay.build())

        // Action buttons based on seller/role
        val isOwnAuction = auction.sellerUuid == player.method_5667()
        // Balance is read once here, and every affordability check below compares against this
        // snapshot. A button built without a callback does nothing when clicked.
        val balance = PokeAuctions.economy.getBalance(player.method_5667())

        // The seller gets only the cancel button and never buy or bid buttons on their own
        // listing, whatever the auction type.
        if (isOwnAuction) {
            // Cancel auction button for seller
            setSlot(30, GuiElementBuilder(class_1802.field_8626)
                .setName(class_2561.method_43470("§c§l✖ Cancel Auction"))
                .addLoreLine(class_2561.method_43470("§7Revoke your listing and"))
                .addLoreLine(class_2561.method_43470("§7reclaim your item"))
                .addLoreLine(class_2561.method_43470(""))
                .addLoreLine(if (auction.currentBid > 0) class_2561.method_43470("§e⚠ Current bidder will be refunded") else class_2561.method_43470(""))
                .setCallback { _, _, _ ->
                    playClick()
                    cancelAuction()
                }
                .build())
        } else if (auction.auctionType == AuctionType.BIN) {
            // Buy Now button
            val canAfford = balance >= auction.startingPrice
            // canAfford picks the icon, the name colour, the closing lore line and whether a
            // callback is attached. For example, a balance of 40 against a price of 50 gives a
            // greyed button with no handler.
            val buyButton = GuiElementBuilder(if (canAfford) class_1802.field_8733 else class_1802.field_8797)
                .setName(class_2561.method_43470("${if (canAfford) "§a§l" else "§8§l"}⚡ Buy Now: ${config.currencySymbol}${auction.startingPrice}"))
                .addLoreLine(class_2561.method_43470(""))
                .addLoreLine(class_2561.method_43470("§7Your coffers: §f${config.currencySymbol}$balance"))
            
            if (canAfford) {
                buyButton.addLoreLine(class_2561.method_43470(""))
                buyButton.addLoreLine(class_2561.method_43470("§a▸ Click to purchase!"))
                buyButton.setCallback { _, _, _ ->
                    playClick()
                    buyNow()
                }
            } else {
                buyButton.addLoreLine(class_2561.method_43470(""))
                buyButton.addLoreLine(class_2561.method_43470("§c✖ Insufficient ${config.currencyName}!"))
            }
            setSlot(29, buyButton.build())
        } else {
            // Bid buttons
            val minBid = auction.minNextBid
            // Example: with minNextBid 120 and a balance of 100, canBid is false, so the
            // minimum-bid button is greyed and gets no callback.
            val canBid = balance >= minBid
            
            // Bid minimum button
            val bidMinButton = GuiElementBuilder(if (canBid) class_1802.field_8397 else class_1802.field_8713)
                .setName(class_2561.method_43470("${if (canBid) "§e§l" else "§8§l"}⚔ Bid: ${config.currencySymbol}$minBid"))
                .addLoreLine(class_2561.method_43470("§7Minimum bid amount"))
                .addLoreLine(class_2561.method_43470(""))
                .addLoreLine(class_2561.method_43470("§7Your coffers: §f${config.currencySymbol}$balance"))
            if (canBid) {
                bidMinButton.setCallback { _, _, _ ->
                    playClick()
                    // minBid is captured when the screen is drawn, so the amount sent is that
                    // value even if the auction has changed since.
                    placeBid(minBid)
                }
            }
            // In this branch slot 29 holds the custom bid hint, which has no callback and only
            // shows the command to type. The BIN branch uses the same slot for its buy button, but
            // only one branch runs.
            setSlot(28, bidMinButton.build())
            
            // Custom bid button
            setSlot(29, GuiElementBuilder(class_1802.field_8448)
                .setName(class_2561.method_43470("§e§l📜 Custom Bid"))
                .addLoreLine(class_2561.method_43470("§7Close and use:"))
                .addLoreLine(class_2561.method_43470("§b/ah bid ${auction.id} <amount>"))
                .build())
            
            // Buyout if available
            if (auction.buyoutPrice != null) {
                // The buyout button and slot 30 appear only when buyoutPrice is non-null. Slot 30
                // is free here because the seller branch, which also uses it, is not taken.
                val canBuyout = balance >= auction.buyoutPrice
                val buyoutButton = GuiElementBuilder(if (canBuyout) class_1802.field_8733 else class_1802.field_8797)
                    .setName(class_2561.method_43470("${if (canBuyout) "§a§l" else "§8§l"}💎 Buyout: ${config.currencySymbol}${auction.buyoutPrice}"))
                    .addLoreLine(class_2561.method_43470("§7Instant royal purchase"))
                    .addLoreLine(class_2561.method_43470(""))
                    .addLoreLine(class_2561.method_43470("§7Your coffers: §f${config.currencySymbol}$balance"))
                if (canBuyout) {
                    buyoutButton.setCallback { _, _, _ ->
                        playClick()
                        // Buyout reuses buyNow, the same path as a BIN purchase, so both go
                        // through the manager's buyout call.
                        buyNow()
                    }
                }
                setSlot(30, buyoutButton.build())
            }
        }

        // Back button
        setSlot(27, GuiElementBuilder(class_1802.field_8236)
            .setName(class_2561.method_43470("§e§l« Return"))
            .addLoreLine(class_2561.method_43470("§7Back to the auction hall"))
            .setCallback { _, _, _ ->
                playClick()
                close()
                // Return closes this screen and opens a new browse screen for the same player.
                AuctionBrowseGui(player).open()
            }
            .build())

        // Close button
        setSlot(35, GuiElementBuilder(class_1802.field_8594)
            .setName(class_2561.method_43470("§c§l✖ Leave"))
            .setCallback { _, _, _ ->
                playClick()
                close()
            }
            .build())
    }

    private fun buyNow() {
        // On success the confirmation quotes effectivePrice from this screen's auction object and
        // the screen closes. On failure the error message is shown, or a fixed fallback when it is
        // null, and the screen stays open.
        PokeAuctions.auctionManager.buyout(auction, player).fold(
            onSuccess = {
                player.method_17356(class_3417.field_14709, class_3419.field_15250, 1.0f, 1.0f)
                player.method_7353(
                    class_2561.method_43470("§a⚡ Purchased §f${auction.itemName}§a for §f${PokeAuctions.config.currencySymbol}${auction.effectivePrice}§a!"),
                    false
                )
                close()
            },
            onFailure = { error ->
                player.method_7353(class_2561.method_43470("§c✖ ${error.message ?: "Purchase failed"}"), false)
            }
        )
    }

    private fun placeBid(amount: Double) {
        // On success the screen closes and reopens only if getAuction still finds the id. If it
        // returns null, the player is left with no screen open. On failure the screen stays open
        // unchanged.
        PokeAuctions.auctionManager.placeBid(auction, player, amount).fold(
            onSuccess = {
                player.method_17356(class_3417.field_14627, class_3419.field_15250, 1.0f, 1.0f)
                player.method_7353(
                    class_2561.method_43470("§6⚔ Bid placed: §e${PokeAuctions.config.currencySymbol}$amount §6on §f${auction.itemName}"),
                    false
                )
                close()
                // Reopen with the updated auction data
                PokeAuctions.auctionManager.getAuction(auction.id)?.let {
                    AuctionDetailGui(player, it).open()
                }
            },
            onFailure = { error ->
                player.method_7353(class_2561.method_43470("§c✖ ${error.message ?: "Bid failed"}"), false)
            }
        )
    }

    private fun cancelAuction() {
        // On success the manager yields the item to give back, and both branches below end by
        // closing this screen and opening the browse screen.
        PokeAuctions.auctionManager.cancelAuction(auction, player).fold(
            onSuccess = { returnedItem ->
                // Return item to player, or store it as expired if the inventory is full
                if (player.method_31548().method_7376() != -1) {
                    // When the inventory check returns anything other than -1, the returned stack
                    // is inserted directly.
                    player.method_31548().method_7394(returnedItem)
                    player.method_7353(
                        class_2561.method_43470("§e⚠ Auction cancelled. Item returned to your inventory."),
                        false
                    )
                } else {
                    // In the other case the record is built from the auction's stored NBT, name,
                    // count and id rather than from returnedItem, together with a fixed reason
                    // string.
                    PokeAuctions.database.saveExpiredItem(
                        player.method_5667(),
                        player.method_5477().string,
                        auction.itemStackNbt,
                        auction.itemName,
                        auction.itemCount,
                        auction.id,
                        "Cancelled - inventory full"
                    )
                    player.method_7353(
                        class_2561.method_43470("§eAuction cancelled. Item stored in §6/ah expired §e(inventory full)"),
                        false
                    )
                }
                close()
                AuctionBrowseGui(player).open()
            },
            onFailure = { error ->
                player.method_7353(class_2561.method_43470("§c✖ ${error.message ?: "Cancel failed"}"), false)
            }
        )
    }

    private fun playClick() {
        // Every clickable button calls this before its action, so the click is heard even when the
        // action then fails.
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15250, 0.5f, 1.0f)
    }
}
