/*
 * Shows the client's auctions as a paged 7 by 4 slot grid loaded from the auction_browse UI model,
 * with tabs, search, sort and filter controls, and a modal for acting on one auction. build looks
 * up each widget by id and wires its handler. Every handler changes a state field such as page,
 * currentTab, sortType or a filter, then calls refreshGrid, which rebuilds all slots from
 * AuctionClientState. Clicking a slot opens showPurchaseModal, which sets selectedAuctionId and
 * modalOverlay until dismissModal clears them; its buttons send cancel, purchase or bid packets.
 * Buttons get custom renderers that draw textures through the nine-slice helpers.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState
import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets
import com.bralerex.auctions.util.ItemSerializer
import io.wispforest.owo.ui.base.BaseUIModelScreen
import io.wispforest.owo.ui.component.ButtonComponent
import io.wispforest.owo.ui.component.Components
import io.wispforest.owo.ui.component.LabelComponent
import io.wispforest.owo.ui.component.TextBoxComponent
import io.wispforest.owo.ui.container.Containers
import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.container.StackLayout
import io.wispforest.owo.ui.core.HorizontalAlignment
import io.wispforest.owo.ui.core.Insets
import io.wispforest.owo.ui.core.OwoUIDrawContext
import io.wispforest.owo.ui.core.Sizing
import io.wispforest.owo.ui.core.Surface
import io.wispforest.owo.ui.core.VerticalAlignment
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Pokemon-themed auction browse screen using owo-lib UI framework.
 */
@Environment(EnvType.CLIENT)
class AuctionBrowseScreen(
    startTab: AuctionTab = AuctionTab.AUCTION_HOUSE
) : BaseUIModelScreen<StackLayout>(StackLayout::class.java, BaseUIModelScreen.DataSource.asset(class_2960.method_60655("pokegold-auctions", "auction_browse"))) {

    /**
     * Zero-based page index. Handlers may push it past the last page, and refreshGrid clamps it
     * into range before using it.
     */
    private var page = 0
    /**
     * Null means no search. The search box stores null for blank text, so refreshGrid skips the
     * search filter.
     */
    private var searchTerm: String? = null
    private var sortType = SortType.TIME_OLD
    private var filterPokemonOnly = false
    private var listingType = ListingType.ALL
    private var currentTab: AuctionTab = startTab
    /**
     * Id of the auction shown in the purchase modal, or -1 when no modal is open. The modal's
     * action buttons send this value, and dismissModal resets it.
     */
    private var selectedAuctionId: Long = -1

    // Purchase modal overlay, if shown
    private var modalOverlay: FlowLayout? = null

    /**
     * Runs with the root loaded from the model asset and finds each widget by id. Any id the model
     * lacks is skipped, because every childById result is null-checked. It ends with one
     * refreshGrid, so the grid is filled before any input arrives.
     */
    override fun build(rootComponent: StackLayout) {
        // Tab buttons
        val tabButtons = mapOf(
            "tab-my-listings-btn" to AuctionTab.MY_LISTINGS,
            "tab-auction-house-btn" to AuctionTab.AUCTION_HOUSE,
            "tab-view-bids-btn" to AuctionTab.BIDS
        )

        // Set up tab button handlers
        for ((btnId, tab) in tabButtons) {
            // Each tab press switches the tab and returns to the first page. It then repaints all
            // tab buttons, so only the new tab looks active, and rebuilds the grid.
            rootComponent.childById(ButtonComponent::class.java, btnId)?.let { btn ->
                btn.onPress {
                    currentTab = tab
                    page = 0
                    updateTabRenderers(rootComponent, tabButtons)
                    refreshGrid(rootComponent)
                }
            }
        }

        // Expired button — request storage contents from the server
        rootComponent.childById(ButtonComponent::class.java, "expired-btn")?.onPress {
            // Only sends a storage request with argument 0. The screen state and grid are left
            // unchanged.
            AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.StorageRequest(0))
        }

        // Apply tab renderers after all buttons exist
        updateTabRenderers(rootComponent, tabButtons)

        // Search box
        rootComponent.childById(TextBoxComponent::class.java, "search-box")?.let { searchBox ->
            searchBox.onChanged().subscribe { text ->
                searchTerm = text.ifBlank { null }
                // A search change resets to the first page, since the filtered list may now be
                // shorter.
                page = 0
                refreshGrid(rootComponent)
            }
        }

        // Sort button — cycles sort type and updates label + icon
        rootComponent.childById(ButtonComponent::class.java, "sort-btn")?.let { btn ->
            btn.method_25355(class_2561.method_43470(sortType.displayName))
            // Applied at setup and again on every press, because the renderer captures the sort
            // icon's texture coordinates when it is built.
            applySortRenderer(btn)
            btn.onPress {
                // Cycles through SortType in declaration order and wraps from the last entry back
                // to the first. The page is not reset, since sorting keeps the count the same.
                sortType = SortType.entries[(sortType.ordinal + 1) % SortType.entries.size]
                btn.method_25355(class_2561.method_43470(sortType.displayName))
                applySortRenderer(btn)
                refreshGrid(rootComponent)
            }
        }

        // Filter Pkmn button — toggles Pokemon-only filter + custom renderer
        rootComponent.childById(ButtonComponent::class.java, "filter-pokemon-btn")?.let { btn ->
            updateFilterLabel(btn)
            // The renderer reads its icon row from filterPokemonOnly when it is applied. It must
            // therefore be reapplied after each toggle to show the new state.
            applyPkmnRenderer(btn)
            btn.onPress {
                filterPokemonOnly = !filterPokemonOnly
                page = 0
                updateFilterLabel(btn)
                applyPkmnRenderer(btn)
                refreshGrid(rootComponent)
            }
        }

        // Filter Type button — cycles listing type + gold renderer
        rootComponent.childById(ButtonComponent::class.java, "filter-type-btn")?.let { btn ->
            updateTypeFilterLabel(btn)
            applyGoldRenderer(btn)
            btn.onPress {
                // Uses the same wrap-around cycling as the sort button. ALL is one of the entries,
                // and refreshGrid skips the type filter for it.
                listingType = ListingType.entries[(listingType.ordinal + 1) % ListingType.entries.size]
                page = 0
                updateTypeFilterLabel(btn)
                refreshGrid(rootComponent)
            }
        }

        // Create listing button + custom renderer
        rootComponent.childById(ButtonComponent::class.java, "create-listing-btn")?.let { btn ->
            applyGoldRenderer(btn)
            btn.onPress {
                // Opens a CreateAuctionScreen built with no arguments, so none of this screen's
                // filters or page state is passed to it.
                class_310.method_1551().method_1507(CreateAuctionScreen())
            }
        }

        // Page navigation with 2 arrow UVs per button
        rootComponent.childById(ButtonComponent::class.java, "prev-page-btn")?.let { btn ->
            btn.renderer(ButtonComponent.Renderer { context, button, _ ->
                val u = if (button.method_49606()) 20 else 0
                // The arrow sheet is 80 by 20 pixels and holds four 20-pixel frames. The previous
                // button uses the frames at u 0 (normal) and u 20 (hovered).
                context.method_25293(SORT_ARROWS_TEXTURE, button.x(), button.y(), button.width(), button.height(),
                    u.toFloat(), 0f, 20, 20, 80, 20)
            })
            btn.onPress {
                // The guard keeps page from going negative. On page 0 the press does nothing and
                // no rebuild happens.
                if (page > 0) {
                    page--
                    refreshGrid(rootComponent)
                }
            }
        }
        rootComponent.childById(ButtonComponent::class.java, "next-page-btn")?.let { btn ->
            btn.renderer(ButtonComponent.Renderer { context, button, _ ->
                val u = if (button.method_49606()) 60 else 40
                // The next button uses the frames at u 40 and u 60 of the same sheet.
                context.method_25293(SORT_ARROWS_TEXTURE, button.x(), button.y(), button.width(), button.height(),
                    u.toFloat(), 0f, 20, 20, 80, 20)
            })
            btn.onPress {
                // There is no upper bound here; refreshGrid clamps page to the last page. Example:
                // with 2 pages, pressing next on page 1 makes it 2, which is clamped back to 1, so
                // the same page is rebuilt.
                page++
                refreshGrid(rootComponent)
            }
        }

        // Set background texture on main panel
        val bgTexture = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_background.png")
        // The texture size is given as the panel's own width and height, so the whole image is
        // scaled to fill the panel.
        rootComponent.childById(FlowLayout::class.java, "main-panel")?.let { panel ->
            panel.surface { context, component ->
                context.method_25290(bgTexture, component.x(), component.y(), 0f, 0f, component.width(), component.height(), component.width(), component.height())
            }
        }

        // Initial grid population
        refreshGrid(rootComponent)
    }

    /**
     * Builds a modal dialog for one auction and adds it on top of the root. The buttons depend on
     * whether the local player is the seller, whether there are bids, and whether the listing is
     * BIN or bid-based. Each action button sends one packet, removes the modal and closes the
     * screen.
     */
    private fun showPurchaseModal(root: StackLayout, auction: AuctionClientState.ClientAuction) {
        // Removes any open modal first, so at most one overlay is attached to the root.
        dismissModal(root)
        selectedAuctionId = auction.id

        // Ownership is decided by comparing the local player's name string with the seller name.
        // When there is no player, the empty string is used instead.
        val playerName = class_310.method_1551().field_1724?.method_5477()?.string ?: ""
        val isOwnAuction = auction.sellerName == playerName
        // A listing counts as having bids only if it has both a positive bid and a bidder name.
        val hasBids = auction.currentBid > 0 && auction.currentBidderName != null

        // A BID auction that has a bid shows that bid. Every other case, including BIN listings
        // and bid auctions with no bid yet, shows the starting price with two decimals.
        val priceDisplay = if (auction.auctionType == "BID" && auction.currentBid > 0) {
            "Current Bid: \$%.2f".format(auction.currentBid)
        } else {
            "Price: \$%.2f".format(auction.startingPrice)
        }
        // BIN listings get one color and every other auction type gets the other. The same color
        // is used for the price line below.
        val typeColor = if (auction.auctionType == "BIN") class_124.field_1060 else class_124.field_1065

        // Center dialog panel — narrow, auto-height
        val dialogPanel = Containers.verticalFlow(Sizing.fixed(160), Sizing.content())

        // Confirmation title
        if (isOwnAuction) {
            // The title differs for the seller (cancel) and for other players (trade).
            dialogPanel.child(
                Components.label(
                    class_2561.method_43470("Cancel Auction?").method_27695(class_124.field_1068, class_124.field_1067)
                ).margins(Insets.bottom(6))
            )
        } else {
            dialogPanel.child(
                Components.label(
                    class_2561.method_43470("Accept this trade?").method_27695(class_124.field_1068, class_124.field_1067)
                ).margins(Insets.bottom(6))
            )
        }

        // Divider
        dialogPanel.child(
            Components.label(class_2561.method_43470("────────────────").method_27692(class_124.field_1063))
                .margins(Insets.bottom(4))
        )

        // Item name
        dialogPanel.child(
            Components.label(class_2561.method_43470(auction.itemName).method_27692(class_124.field_1054))
                .margins(Insets.bottom(2))
        )

        // Pokemon info
        if (auction.pokemonSpecies != null) {
            // Shown only for listings with a species. A missing level prints as "?".
            val shinyPrefix = if (auction.pokemonShiny) "★ " else ""
            dialogPanel.child(
                Components.label(
                    class_2561.method_43470("$shinyPrefix${auction.pokemonSpecies} Lv.${auction.pokemonLevel ?: "?"}")
                        .method_27692(class_124.field_1076)
                ).margins(Insets.bottom(2))
            )
        }

        // Price
        dialogPanel.child(
            Components.label(class_2561.method_43470(priceDisplay).method_27692(typeColor))
                .margins(Insets.bottom(2))
        )

        // Seller
        dialogPanel.child(
            Components.label(class_2561.method_43470("Seller: ${auction.sellerName}").method_27692(class_124.field_1080))
                .margins(Insets.bottom(6))
        )

        // Cancel warning if has bids
        if (isOwnAuction && hasBids) {
            // When bids exist, the seller still sees the modal but gets this notice instead of a
            // cancel button.
            dialogPanel.child(
                Components.label(class_2561.method_43470("Cannot cancel — has active bids").method_27692(class_124.field_1061))
                    .margins(Insets.bottom(6))
            )
        }

        // Divider
        dialogPanel.child(
            Components.label(class_2561.method_43470("────────────────").method_27692(class_124.field_1063))
                .margins(Insets.bottom(6))
        )

        // Button column — vertically stacked
        val buttonColumn = Containers.verticalFlow(Sizing.content(), Sizing.content())
        // Buttons stack vertically, 4 pixels apart and centered in the dialog.
        buttonColumn.gap(4)
        buttonColumn.horizontalAlignment(HorizontalAlignment.CENTER)

        // Own auction: show cancel button
        if (isOwnAuction) {
            // A seller whose auction has bids gets no cancel button, so only Back is offered.
            if (!hasBids) {
                buttonColumn.child(
                    Components.button(class_2561.method_43470("Cancel Auction").method_27692(class_124.field_1061)) {
                        // Sends selectedAuctionId before dismissModal runs, because dismissModal
                        // resets that field to -1.
                        AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.CancelRequest(selectedAuctionId))
                        dismissModal(root)
                        class_310.method_1551().method_1507(null)
                    }
                )
            }
        } else {
            // Buy Now button for BIN listings
            if (auction.auctionType == "BIN") {
                buttonColumn.child(
                    Components.button(class_2561.method_43470("Buy Now").method_27692(class_124.field_1060)) {
                        // Runs in the same order as the cancel path: the packet is sent with the
                        // id first, then the modal is cleared and the screen closed.
                        AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.PurchaseRequest(selectedAuctionId))
                        dismissModal(root)
                        class_310.method_1551().method_1507(null)
                    }
                )
            } else {
                // Bid button with amount input — minimum bid must be 7.5% above current
                val minBid = if (auction.currentBid > 0) Math.ceil(auction.currentBid * 1.075 * 100) / 100 else auction.startingPrice
                val minBidText = "%.2f".format(minBid)

                // Min bid label
                buttonColumn.child(
                    Components.label(
                        class_2561.method_43470("Min Bid: \$$minBidText").method_27692(class_124.field_1075)
                    ).margins(Insets.bottom(2))
                )

                // Holds the latest text of the bid box. The change subscription writes it and the
                // Place Bid handler reads it, so the text box is never queried directly.
                var bidInputText = ""
                val bidInput = Components.textBox(Sizing.fixed(100))
                bidInput.verticalSizing(Sizing.fixed(14))
                // Limits the bid input to 12 characters.
                bidInput.method_1880(12)
                bidInput.onChanged().subscribe { text -> bidInputText = text }
                buttonColumn.child(bidInput)
                buttonColumn.child(
                    Components.button(class_2561.method_43470("Place Bid").method_27692(class_124.field_1065)) {
                        // Text that does not parse as a Double, or a value of zero or less, is
                        // rejected with a chat message and the modal stays open.
                        val amount = bidInputText.toDoubleOrNull()
                        if (amount == null || amount <= 0) {
                            class_310.method_1551().field_1724?.method_7353(
                                class_2561.method_43470("Enter a valid bid amount!").method_27692(class_124.field_1061), false
                            )
                            return@button
                        }
                        // Bids below the minimum are rejected on the client too. The unrounded
                        // parsed amount is compared with minBid, so 3.575 fails when the minimum
                        // is 3.58.
                        if (amount < minBid) {
                            class_310.method_1551().field_1724?.method_7353(
                                class_2561.method_43470("Bid must be at least \$${"%.2f".format(minBid)} (7.5% above current bid)").method_27692(class_124.field_1061), false
                            )
                            return@button
                        }
                        // Reached only after both checks pass. The packet carries the auction id
                        // and the raw parsed amount.
                        AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.BidRequest(selectedAuctionId, amount))
                        dismissModal(root)
                        class_310.method_1551().method_1507(null)
                    }
                )
            }
        }

        // Back button — bottom of stack
        buttonColumn.child(
            Components.button(class_2561.method_43470("Back")) {
                // Back only removes the overlay; the browse screen stays open.
                dismissModal(root)
            }
        )

        dialogPanel.child(buttonColumn)
        dialogPanel.surface(Surface.DARK_PANEL)
        dialogPanel.padding(Insets.of(10))
        dialogPanel.horizontalAlignment(HorizontalAlignment.CENTER)
        // A z-index of 501 places the dialog above the overlay, which sits at 500.
        dialogPanel.zIndex(501) // above overlay

        // Full-screen overlay with the dialog centered
        val overlay = Containers.verticalFlow(Sizing.fill(100), Sizing.fill(100))
        // 0xA0000000 is an ARGB value with alpha 0xA0 and black color, which gives a dimmed
        // backdrop behind the dialog.
        overlay.surface(Surface.flat(0xA0000000.toInt())) // semi-transparent black
        overlay.horizontalAlignment(HorizontalAlignment.CENTER)
        overlay.verticalAlignment(VerticalAlignment.CENTER)
        overlay.child(dialogPanel)

        // Click outside dialog to dismiss
        overlay.mouseDown().subscribe { mx, my, _ ->
            val dx = dialogPanel.x()
            val dy = dialogPanel.y()
            val dw = dialogPanel.width()
            val dh = dialogPanel.height()
            if (mx < dx || mx > dx + dw || my < dy || my > dy + dh) {
                dismissModal(root)
                true
            } else {
                false
            }
        }

        // Stored in modalOverlay so that dismissModal can later remove this exact component.
        overlay.zIndex(500)
        root.child(overlay)
        modalOverlay = overlay
    }

    /**
     * With no modal open, this only resets the fields, since removal is skipped when modalOverlay
     * is null.
     */
    private fun dismissModal(root: StackLayout) {
        modalOverlay?.let { root.removeChild(it) }
        modalOverlay = null
        selectedAuctionId = -1
    }

    /**
     * Rebuilds the whole grid from AuctionClientState.auctions on each call. It picks the tab's
     * subset, applies the search, Pokemon and type filters, sorts, clamps page, fills 28 slots and
     * updates the page label. If the model has no auction-grid container, it returns without
     * changing anything.
     */
    private fun refreshGrid(root: StackLayout) {
        val gridContainer = root.childById(FlowLayout::class.java, "auction-grid") ?: return
        val pageLabel = root.childById(LabelComponent::class.java, "page-label")

        // Old slots are removed first, so each call builds the grid from scratch.
        gridContainer.clearChildren()

        val playerName = class_310.method_1551().field_1724?.method_5477()?.string ?: ""

        // Filter auctions
        var auctions = when (currentTab) {
            // The house tab shows every auction. The other tabs match the local player's name
            // against the seller or against the current bidder.
            AuctionTab.AUCTION_HOUSE -> AuctionClientState.auctions
            AuctionTab.MY_LISTINGS -> {
                AuctionClientState.auctions.filter { it.sellerName == playerName }
            }
            AuctionTab.BIDS -> {
                AuctionClientState.auctions.filter { it.currentBidderName == playerName }
            }
        }

        // Search filter
        if (!searchTerm.isNullOrBlank()) {
            // Matching is a case-insensitive substring test on item name, species and seller. An
            // auction passes if any one of them matches.
            val term = searchTerm!!.lowercase()
            auctions = auctions.filter {
                it.itemName.lowercase().contains(term) ||
                        (it.pokemonSpecies?.lowercase()?.contains(term) == true) ||
                        it.sellerName.lowercase().contains(term)
            }
        }

        // Pokemon-only filter
        if (filterPokemonOnly) {
            // A listing counts as Pokemon if it has a species, or if its item name or serialized
            // item data contains "pokemon" in any case.
            auctions = auctions.filter { it.pokemonSpecies != null || it.itemName.contains("pokemon", ignoreCase = true) || it.itemStackNbt.contains("pokemon", ignoreCase = true) }
        }

        // Listing type filter (exact match)
        if (listingType != ListingType.ALL) {
            // Compares the enum constant's name with the auction's type string, so the two must
            // match exactly, for example BIN.
            auctions = auctions.filter { it.auctionType == listingType.name }
        }

        // Sort
        auctions = when (sortType) {
            // Each sort uses its own comparator. The default, TIME_OLD, puts auctions ending
            // soonest first.
            SortType.PRICE_LOW -> auctions.sortedWith(PriceLowestFirstComparator())
            SortType.PRICE_HIGH -> auctions.sortedWith(PriceHighestFirstComparator())
            SortType.TIME_NEW -> auctions.sortedWith(EndingLatestFirstComparator())
            SortType.TIME_OLD -> auctions.sortedWith(EndingSoonestFirstComparator())
        }

        // Pagination — 7 cols x 4 rows = 28 per page
        val columns = 7
        val rows = 4
        val itemsPerPage = columns * rows
        // Ceiling division, with at least one page. Example: 30 auctions give (30 + 27) / 28 = 2
        // pages, and an empty list gives 1.
        val totalPages = maxOf(1, (auctions.size + itemsPerPage - 1) / itemsPerPage)
        // This clamp keeps next-page presses and shrinking result lists in range. With 2 pages, a
        // page of 5 becomes 1.
        page = page.coerceIn(0, totalPages - 1)

        // Example: page 1 of 30 auctions drops the first 28 and keeps the last 2, leaving 26 empty
        // slots.
        val pageAuctions = auctions.drop(page * itemsPerPage).take(itemsPerPage)

        // Build slot grid: 4 horizontal rows, each with 7 slots + gap(1), left-aligned
        var auctionIndex = 0
        // auctionIndex runs across all rows, filling slots row by row from left to right. Once the
        // page's auctions run out, the remaining cells become empty slots, so the grid always has
        // 28 cells.
        repeat(rows) {
            val rowLayout = Containers.horizontalFlow(Sizing.content(), Sizing.content())
            rowLayout.gap(1)
            rowLayout.horizontalAlignment(HorizontalAlignment.LEFT)
            repeat(columns) {
                if (auctionIndex < pageAuctions.size) {
                    val auction = pageAuctions[auctionIndex]
                    // Decoding item data needs the world's registry lookup. Without a world, or
                    // with empty data, the slot gets the empty stack.
                    val world = class_310.method_1551().field_1687
                    val wrapperLookup = world?.method_30349()

                    val itemStack = if (wrapperLookup != null && auction.itemStackNbt.isNotEmpty()) {
                        // Any exception while decoding is caught and the slot shows the empty
                        // stack, so one bad entry does not stop the grid build.
                        try {
                            ItemSerializer.deserialize(auction.itemStackNbt, wrapperLookup)
                        } catch (_: Exception) {
                            class_1799.field_8037
                        }
                    } else {
                        class_1799.field_8037
                    }

                    // The click handler captures this auction, so the modal shows the data as of
                    // this rebuild.
                    val slot = AuctionSlotFactory.createAuctionSlot(itemStack, auction) {
                        showPurchaseModal(root, auction)
                    }
                    rowLayout.child(slot)
                    auctionIndex++
                } else {
                    rowLayout.child(AuctionSlotFactory.createEmptySlot())
                }
            }
            gridContainer.child(rowLayout)
        }

        // Update page label
        pageLabel?.text(class_2561.method_43470("Page ${page + 1} / $totalPages"))
    }

    /** Draw gold background as a nine-slice with 1-pixel borders */
    private fun drawGoldBackground(context: OwoUIDrawContext, x: Int, y: Int, w: Int, h: Int) {
        // The texture is 128 by 52 pixels. The one-pixel corners are drawn unscaled, the edges
        // stretch along one axis and the center stretches both ways, so buttons of any size keep
        // sharp borders.
        val texW = 128
        val texH = 52
        val c = 1

        // Each corner copies the 1 by 1 source pixel from the matching corner of the texture.
        context.method_25293(SORT_BUTTON_TEXTURE, x, y, c, c, 0f, 0f, c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y, c, c, (texW - c).toFloat(), 0f, c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x, y + h - c, c, c, 0f, (texH - c).toFloat(), c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y + h - c, c, c, (texW - c).toFloat(), (texH - c).toFloat(), c, c, texW, texH)
        // The edges stretch: for an 80-pixel-wide button, the top strip is 78 pixels wide on
        // screen and is sampled from 126 source pixels.
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y, w - 2 * c, c, c.toFloat(), 0f, texW - 2 * c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y + h - c, w - 2 * c, c, c.toFloat(), (texH - c).toFloat(), texW - 2 * c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x, y + c, c, h - 2 * c, 0f, c.toFloat(), c, texH - 2 * c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y + c, c, h - 2 * c, (texW - c).toFloat(), c.toFloat(), c, texH - 2 * c, texW, texH)
        // The center covers w − 2 by h − 2 pixels and is sampled from the texture's 126 by 50
        // interior.
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y + c, w - 2 * c, h - 2 * c, c.toFloat(), c.toFloat(), texW - 2 * c, texH - 2 * c, texW, texH)
    }

    /** Sort button renderer: gold bg + sort icon */
    private fun applySortRenderer(btn: ButtonComponent) {
        // The icon's u and v are read once, when the renderer is created, so a later sortType
        // change needs a new call.
        val currentU = sortType.u
        val currentV = sortType.v
        btn.renderer(ButtonComponent.Renderer { context, button, _ ->
            drawGoldBackground(context, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())

            // Sort icon to LEFT of text
            val iconSize = button.method_25364() - 6
            val textRenderer = class_310.method_1551().field_1772
            val textWidth = textRenderer.method_27525(button.method_25369())
            // Assumes the label is centered, so textX is where centered text would start. Example:
            // an 80-wide button with 30-pixel text at x 0 gives textX 25. With height 20 the icon
            // is 14 pixels and is drawn at x 11, ending where the text begins.
            val textX = button.method_46426() + (button.method_25368() - textWidth) / 2
            val iconX = textX - iconSize
            val iconY = button.method_46427() + 3

            // The icon sheet is 32 by 32 with 16 by 16 cells. One cell is scaled to iconSize.
            context.method_25293(SORT_ICONS_TEXTURE, iconX, iconY, iconSize, iconSize,
                currentU.toFloat(), currentV.toFloat(), 16, 16, 32, 32)
        })
    }

    /** Pkmn filter renderer: gold bg + icon to LEFT, icon row chosen by filter state */
    private fun applyPkmnRenderer(btn: ButtonComponent) {
        // The texture holds two 32 by 32 rows: v 0 is used when the filter is on and v 32 when it
        // is off.
        val iconV = if (filterPokemonOnly) 0 else 32
        btn.renderer(ButtonComponent.Renderer { context, button, _ ->
            drawGoldBackground(context, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())

            // Icon to LEFT of text
            val iconSize = button.method_25364() - 6
            val textRenderer = class_310.method_1551().field_1772
            val textWidth = textRenderer.method_27525(button.method_25369())
            val textX = button.method_46426() + (button.method_25368() - textWidth) / 2
            // Unlike the sort icon, this icon leaves a 2-pixel gap before the text.
            val iconX = textX - iconSize - 2
            val iconY = button.method_46427() + 3

            context.method_25293(PKMN_FILTER_TEXTURE, iconX, iconY, iconSize, iconSize,
                0f, iconV.toFloat(), 32, 32, 32, 64)
        })
    }

    /** Update Pkmn filter label — just "Pkmn" */
    private fun updateFilterLabel(btn: ButtonComponent) {
        // The label is the same in both states; only the icon row changes.
        btn.method_25355(class_2561.method_43470("Pkmn"))
    }

    /** Gold border renderer for buttons without icons */
    private fun applyGoldRenderer(btn: ButtonComponent) {
        // Uses only the gold nine-slice, with no icon.
        btn.renderer(ButtonComponent.Renderer { context, button, _ ->
            drawGoldBackground(context, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())
        })
    }

    /** Update type filter button label with mode-colored text */
    private fun updateTypeFilterLabel(btn: ButtonComponent) {
        // Both the text and its color come from the current listingType.
        btn.method_25355(class_2561.method_43470(listingType.displayName).method_27692(listingType.formatting))
    }

    /** Update tab button renderers — active tab shows selected texture */
    private fun updateTabRenderers(root: StackLayout, tabButtons: Map<String, AuctionTab>) {
        // Only the button whose tab equals currentTab is drawn active.
        for ((btnId, tab) in tabButtons) {
            root.childById(ButtonComponent::class.java, btnId)?.let { btn ->
                val isActive = currentTab == tab
                applyTabRenderer(btn, isActive)
            }
        }
        // The expired button shares the tab look but is never drawn as active.
        root.childById(ButtonComponent::class.java, "expired-btn")?.let { btn ->
            applyTabRenderer(btn, false)
        }
    }

    /** Apply 9-slice renderer for tab buttons (3px corners, stretched edges) */
    private fun applyTabRenderer(btn: ButtonComponent, active: Boolean) {
        // active is fixed when the renderer is created, while hover is checked on each draw. The
        // active texture takes priority over hover.
        btn.renderer(ButtonComponent.Renderer { context, button, _ ->
            val texture = when {
                active -> TAB_ACTIVE_TEXTURE
                button.method_49606() -> TAB_HOVERED_TEXTURE
                else -> TAB_INACTIVE_TEXTURE
            }
            drawNineSlice(context, texture, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())
        })
    }

    companion object {
        /**
         * All textures live under the pokegold-auctions namespace.
         */
        private val SORT_ICONS_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/sort_icons.png")
        private val SORT_BUTTON_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/sort_button.png")
        private val PKMN_FILTER_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/pkmn_filter_icons.png")
        private val TAB_ACTIVE_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/tab_active.png")
        private val TAB_INACTIVE_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/tab_inactive.png")
        private val TAB_HOVERED_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/tab_hovered.png")
        private val SORT_ARROWS_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/sort_arrows.png")
    }

    /**
     * Uses the same layout as drawGoldBackground but with 3-pixel corners and a texture chosen by
     * the caller, also treated as 128 by 52. Example: a 60 by 20 tab draws a 54-pixel top edge
     * from the texture's 122-pixel middle strip, and a 54 by 14 center from its 122 by 46
     * interior.
     */
    private fun drawNineSlice(context: OwoUIDrawContext, texture: class_2960, x: Int, y: Int, w: Int, h: Int) {
        val texW = 128
        val texH = 52
        val c = 3

        context.method_25293(texture, x, y, c, c, 0f, 0f, c, c, texW, texH)
        context.method_25293(texture, x + w - c, y, c, c, (texW - c).toFloat(), 0f, c, c, texW, texH)
        context.method_25293(texture, x, y + h - c, c, c, 0f, (texH - c).toFloat(), c, c, texW, texH)
        context.method_25293(texture, x + w - c, y + h - c, c, c, (texW - c).toFloat(), (texH - c).toFloat(), c, c, texW, texH)
        context.method_25293(texture, x + c, y, w - 2 * c, c, c.toFloat(), 0f, texW - 2 * c, c, texW, texH)
        context.method_25293(texture, x + c, y + h - c, w - 2 * c, c, c.toFloat(), (texH - c).toFloat(), texW - 2 * c, c, texW, texH)
        context.method_25293(texture, x, y + c, c, h - 2 * c, 0f, c.toFloat(), c, texH - 2 * c, texW, texH)
        context.method_25293(texture, x + w - c, y + c, c, h - 2 * c, (texW - c).toFloat(), c.toFloat(), c, texH - 2 * c, texW, texH)
        context.method_25293(texture, x + c, y + c, w - 2 * c, h - 2 * c, c.toFloat(), c.toFloat(), texW - 2 * c, texH - 2 * c, texW, texH)
    }
}
