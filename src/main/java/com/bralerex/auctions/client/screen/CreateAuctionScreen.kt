/*
 * Builds a client-side form for creating an auction listing on a UI model loaded from the
 * "create_auction" asset, finding each widget by its id. Private fields hold the form state:
 * listing type, duration, raw price text, the chosen stack with its inventory index, and the
 * search query. Button, text box and mouse handlers change these fields, then redraw the labels,
 * the preview slot or the inventory grid from them. The grid is rebuilt from the player's
 * inventory list on every search change and every slot click. Confirm checks the state, then sends
 * a CreateAuctionRequest over AuctionNetworking.CHANNEL with the type, price, duration and slot
 * index.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets

import io.wispforest.owo.ui.base.BaseUIModelScreen
import io.wispforest.owo.ui.component.ButtonComponent
import io.wispforest.owo.ui.component.Components
import io.wispforest.owo.ui.component.LabelComponent
import io.wispforest.owo.ui.component.TextBoxComponent
import io.wispforest.owo.ui.container.Containers
import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.core.HorizontalAlignment
import io.wispforest.owo.ui.core.Insets
import io.wispforest.owo.ui.core.OwoUIDrawContext
import io.wispforest.owo.ui.core.Sizing
import io.wispforest.owo.ui.core.VerticalAlignment

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Screen for creating a new auction listing.
 * Players select an item from their inventory, choose listing type, set price + duration,
 * then confirm via the styled Confirm button.
 */
@Environment(EnvType.CLIENT)
class CreateAuctionScreen : BaseUIModelScreen<FlowLayout>(
    FlowLayout::class.java,
    BaseUIModelScreen.DataSource.asset(class_2960.method_60655("pokegold-auctions", "create_auction"))
) {

    /**
     * Holds either "BIN" or "BID". Only the toggle button changes it, and the text goes into the
     * request as it is.
     */
    private var selectedType = "BIN"
    /**
     * Hours, always one of the four values in the durations map. It starts at 24, so the
     * "dur-24h-btn" label is the highlighted one when the screen opens.
     */
    private var selectedDuration = 24
    private var priceText = ""
    /**
     * Starts as class_1799.field_8037, which the method_7960 checks treat as "nothing selected"
     * until a grid slot is clicked.
     */
    private var selectedItemStack: class_1799 = class_1799.field_8037
    /**
     * An index into the inventory list read in populateInventoryGrid. -1 means no selection, and
     * Confirm refuses to send while it is below 0.
     */
    private var selectedSlotIndex: Int = -1 // inventory slot index for packet
    /**
     * Stored already trimmed and lowercased, so the grid filter only has to lowercase the item
     * name before its contains check.
     */
    private var searchQuery = ""

    /**
     * Every widget lookup uses the null-safe childById, so an id missing from the model skips that
     * widget's setup and does not throw. The preview slot and the grid are drawn once here from
     * the initial state.
     */
    override fun build(rootComponent: FlowLayout) {
        val client = class_310.method_1551()
        val bgTexture = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_background.png")

        // Set background texture on the main panel
        rootComponent.childById(FlowLayout::class.java, "main-panel")?.apply {
            // Stretches the whole background texture across the panel's current size on each draw,
            // so the image scales when the panel is resized.
            surface { context, comp ->
                context.method_25290(
                    bgTexture,
                    comp.x(), comp.y(),
                    0f, 0f,
                    comp.width(), comp.height(),
                    comp.width(), comp.height()
                )
            }
        }

        // ── Title ───────────────────────────────────────────
        rootComponent.childById(LabelComponent::class.java, "title-label")?.apply {
            text(class_2561.method_43470("Create Listing").method_27695(class_124.field_1068, class_124.field_1067))
        }

        // ── Item Slot (update to render actual item + styled surfaces) ────────
        updateItemSlot(rootComponent)

        // ── Listing Type Toggle (BIN ↔ BID) ─────────────────
        rootComponent.childById(ButtonComponent::class.java, "type-toggle-btn")?.apply {
            // The gold renderer replaces the button's own drawing. The label set on the next line
            // carries the visible text.
            applyGoldRenderer(this)
            updateTypeButton(this)
            onPress {
                // Flips between the two values on each press, e.g. BIN → BID → BIN. The label is
                // then redrawn because nothing else refreshes it.
                selectedType = if (selectedType == "BIN") "BID" else "BIN"
                updateTypeButton(this)
            }
        }

        // ── Price Input ─────────────────────────────────────
        rootComponent.childById(TextBoxComponent::class.java, "price-input")?.apply {
            // Stores the text unparsed, so an invalid entry such as "abc" only fails later, when
            // Confirm is pressed.
            onChanged().subscribe { text ->
                priceText = text
            }
        }

        // ── Duration Buttons ────────────────────────────────
        val durations = mapOf("dur-12h-btn" to 12, "dur-24h-btn" to 24, "dur-48h-btn" to 48, "dur-72h-btn" to 72)
        // Each button's press handler captures its own hours value from this map entry.
        durations.forEach { (btnId, hours) ->
            rootComponent.childById(ButtonComponent::class.java, btnId)?.apply {
                applyGoldRenderer(this)
                updateDurationButton(this, hours)
                onPress {
                    // Re-labels all four buttons, not just the pressed one, so the previously
                    // chosen duration loses its highlight. Pressing 48h after 24h turns "48h" to
                    // field_1060 and "24h" back to field_1068.
                    selectedDuration = hours
                    // Update all duration buttons
                    durations.forEach { (otherId, otherHours) ->
                        rootComponent.childById(ButtonComponent::class.java, otherId)?.let {
                            updateDurationButton(it, otherHours)
                        }
                    }
                }
            }
        }

        // ── Confirm Button ──────────────────────────────────
        rootComponent.childById(ButtonComponent::class.java, "confirm-btn")?.apply {
            applyGoldRenderer(this)
            method_25355(class_2561.method_43470("Confirm").method_27692(class_124.field_1060))
            onPress {
                val price = priceText.toDoubleOrNull()
                // The item check runs before the price check, so with neither set the player only
                // sees the item message. Each failure sends a chat message to the player and
                // leaves the screen open.
                if (selectedItemStack.method_7960() || selectedSlotIndex < 0) {
                    client.field_1724?.method_7353(class_2561.method_43470("Select an item from your inventory!").method_27692(class_124.field_1061), false)
                    return@onPress
                }
                // Rejects null, zero and negative values, so "0" and "-5" both show "Enter a valid
                // price!".
                if (price == null || price <= 0) {
                    client.field_1724?.method_7353(class_2561.method_43470("Enter a valid price!").method_27692(class_124.field_1061), false)
                    return@onPress
                }

                // Only the slot index is sent for the item, not the stack. The index comes from
                // the player's inventory list as it was when the grid was last built.
                AuctionNetworking.CHANNEL.clientHandle().send(
                    AuctionPackets.CreateAuctionRequest(selectedType, price, selectedDuration, selectedSlotIndex)
                )
                // Runs only after the request has been sent, so a failed check above never reaches
                // this call.
                client.method_1507(null)
            }
        }

        // ── Cancel Button ───────────────────────────────────
        rootComponent.childById(ButtonComponent::class.java, "cancel-btn")?.apply {
            applyGoldRenderer(this)
            method_25355(class_2561.method_43470("Cancel").method_27692(class_124.field_1061))
            onPress {
                // Nothing is sent on Cancel. The form state is dropped along with this screen
                // instance.
                client.method_1507(AuctionBrowseScreen())
            }
        }

        // ── Inventory Search Input ──────────────────────────
        rootComponent.childById(TextBoxComponent::class.java, "search-input")?.apply {
            method_47404(class_2561.method_43470("Search items...").method_27692(class_124.field_1080))
            // Every keystroke rebuilds the whole grid with the new filter. Clearing the box gives
            // an empty query, which lists every non-empty stack again.
            onChanged().subscribe { text ->
                searchQuery = text.trim().lowercase()
                populateInventoryGrid(rootComponent)
            }
        }

        // ── Populate Inventory Grid ─────────────────────────
        populateInventoryGrid(rootComponent)
    }

    /**
     * CELL_SIZE is the fixed pixel width and height of each grid cell. GRID_COLUMNS is how many
     * cells go in a row before a new row starts.
     */
    companion object {
        private val SLOT_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/item_slot.png")
        private val SORT_BUTTON_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/sort_button.png")
        private const val CELL_SIZE = 28
        private const val GRID_COLUMNS = 6
    }

    // ─────────────────────────────────────────────────────────
    // Inventory Grid: clickable slots with hover & selection
    // ─────────────────────────────────────────────────────────

    /**
     * Builds the inventory grid from player's main inventory.
     * Respects the current search query and highlights the selected slot.
     */
    private fun populateInventoryGrid(root: FlowLayout) {
        // Returns without changes if the grid container or the player is missing. The grid is
        // cleared first, so a rebuild never adds to old cells.
        val grid = root.childById(FlowLayout::class.java, "inventory-grid") ?: return
        grid.clearChildren()

        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val inventory = player.method_31548()?.field_7547 ?: return

        var col = 0
        var currentRow = Containers.horizontalFlow(Sizing.content(), Sizing.content()).gap(1)

        // Loops over every index, not just the shown ones, so i always matches the inventory
        // position even when empty or filtered stacks are skipped.
        for (i in inventory.indices) {
            val stack = inventory[i]
            if (stack.method_7960()) continue

            // Apply search filter
            if (searchQuery.isNotEmpty()) {
                // The match is a case-insensitive substring test on itemName. For example, the
                // query "ore" matches any name that contains those letters anywhere.
                val itemName = stack.method_7964().string.lowercase()
                if (!itemName.contains(searchQuery)) continue
            }

            // Each slot is a clickable FlowLayout with the item and visual state
            val slot = createInventorySlot(stack.method_7972(), i, root)
            currentRow.child(slot)
            col++

            if (col >= GRID_COLUMNS) {
                // Rows are filled to GRID_COLUMNS, then a new row is started. With 14 matching
                // stacks, two full rows of 6 are added here, and the last 2 cells are added by the
                // leftover check below.
                grid.child(currentRow)
                currentRow = Containers.horizontalFlow(Sizing.content(), Sizing.content()).gap(1)
                col = 0
            }
        }

        // Add leftover row
        if (col > 0) grid.child(currentRow)
    }

    /**
     * Individual inventory slot with styled rendering, hover effects, and
     * click-to-select. Uses the item_slot.png texture for background.
     */
    private fun createInventorySlot(
        itemStack: class_1799,
        slotIndex: Int,
        root: FlowLayout
    ): FlowLayout {
        // A local variable captured by this cell's listeners and surface, so each cell tracks its
        // own hover state. Rebuilding the grid throws the cell away, and the new cell starts with
        // the flag false.
        var isHovered = false

        val slot = Containers.verticalFlow(
            Sizing.fixed(CELL_SIZE),
            Sizing.fixed(CELL_SIZE)
        ).apply {
            horizontalAlignment(HorizontalAlignment.CENTER)
            verticalAlignment(VerticalAlignment.CENTER)

            // Render the item icon with overlay via ItemComponent
            child(Components.item(itemStack).showOverlay(true))

            // Tooltip
            val ctx = class_1792.class_9635.field_51353
            // Joins the tooltip lines into one text with "\n" placed between them, not before the
            // first. Three lines become line0, \n, line1, \n, line2.
            val tooltipLines = itemStack.method_7950(ctx, class_310.method_1551().field_1724, class_1836.field_41070)
            val tooltipText = class_2561.method_43470("")
            tooltipLines.forEachIndexed { idx, line ->
                if (idx > 0) tooltipText.method_10852(class_2561.method_43470("\n"))
                tooltipText.method_10852(line)
            }
            tooltip(tooltipText)

            // Surface: draw item_slot.png as cell background (hover / selected states)
            surface { context, comp ->
                val isSelected = selectedSlotIndex == slotIndex

                // Texture UV: col 0 = idle, col 1 = hovered or selected
                // 32x32 per entry in a 64x32 texture (2 columns, 1 row)
                val uOffset = if (isSelected || isHovered) 32f else 0f
                // The surface reads selectedSlotIndex on every draw, so the highlight follows the
                // current selection even if the cell was built before it changed.
                val vOffset = 0f
                val texWidth = 32
                val texHeight = 32
                val totalWidth = 64
                val totalHeight = 32

                context.method_25293(
                    SLOT_TEXTURE,
                    comp.x(), comp.y(),
                    comp.width(), comp.height(),
                    uOffset, vOffset,
                    texWidth, texHeight,
                    totalWidth, totalHeight
                )
            }

            padding(Insets.of(4))
        }

        // Hover tracking
        slot.mouseEnter().subscribe {
            // The hover flags only change the texture offset chosen on the next draw. No rebuild
            // is needed.
            isHovered = true
        }
        slot.mouseLeave().subscribe {
            isHovered = false
        }

        // Click handler
        slot.mouseDown().subscribe { _, _, button ->
            // Only handle left click
            if (button != 0) return@subscribe false

            // Updates both the stack and its index together, keeping the preview and the request
            // in step with each other.
            selectedItemStack = itemStack.method_7972()
            selectedSlotIndex = slotIndex

            // Update the item slot display
            updateItemSlot(root)

            // Re-render grid to show new selection highlight
            populateInventoryGrid(root)

            // Returning true marks the left click as handled. Other buttons return false above and
            // are left to other handlers.
            true
        }

        return slot
    }

    /**
     * Updates the item slot display to show the currently selected item.
     * Rebuilds the inner container with an ItemComponent when an item is selected.
     */
    private fun updateItemSlot(root: FlowLayout) {
        // Clears and rebuilds the preview slot on each call, so calling it again after a selection
        // never stacks up duplicate icons.
        val wrapper = root.childById(FlowLayout::class.java, "item-slot-container") ?: return
        wrapper.clearChildren()

        val displaySlot = Containers.verticalFlow(
            Sizing.fixed(32),
            Sizing.fixed(32)
        ).apply {
            horizontalAlignment(HorizontalAlignment.CENTER)
            verticalAlignment(VerticalAlignment.CENTER)

            // With nothing selected, the slot shows only a "Select an item" tooltip and no icon.
            if (!selectedItemStack.method_7960()) {
                // Show the actual item icon
                child(Components.item(selectedItemStack).showOverlay(true))

                // Tooltip
                val ctx = class_1792.class_9635.field_51353
                val tooltipLines = selectedItemStack.method_7950(ctx, class_310.method_1551().field_1724, class_1836.field_41070)
                val tooltipText = class_2561.method_43470("")
                tooltipLines.forEachIndexed { idx, line ->
                    if (idx > 0) tooltipText.method_10852(class_2561.method_43470("\n"))
                    tooltipText.method_10852(line)
                }
                tooltip(tooltipText)
            } else {
                tooltip(class_2561.method_43470("Select an item").method_27692(class_124.field_1080))
            }

            // Surface: active vs empty slot texture
            surface { context, comp ->
                val uOffset = if (!selectedItemStack.method_7960()) 32f else 0f
                val texWidth = 32
                val texHeight = 32
                val totalWidth = 64
                val totalHeight = 32

                // Picks the right half of the texture (u = 32) once an item is selected, and the
                // left half (u = 0) while the slot is empty.
                context.method_25293(
                    SLOT_TEXTURE,
                    comp.x(), comp.y(),
                    comp.width(), comp.height(),
                    uOffset, 0f,
                    texWidth, texHeight,
                    totalWidth, totalHeight
                )
            }

            padding(Insets.of(4))
        }

        wrapper.child(displaySlot)
    }

    // ─────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────

    private fun updateTypeButton(btn: ButtonComponent) {
        // Both branches use the same style, so the label text is the only visible difference
        // between the two types.
        if (selectedType == "BIN") {
            btn.method_25355(class_2561.method_43470("BIN").method_27692(class_124.field_1060))
        } else {
            btn.method_25355(class_2561.method_43470("BID").method_27692(class_124.field_1060))
        }
    }

    private fun updateDurationButton(btn: ButtonComponent, hours: Int) {
        // The selected duration is drawn in field_1060 and the others in field_1068, with the same
        // "${hours}h" text in every case.
        if (hours == selectedDuration) {
            btn.method_25355(class_2561.method_43470("${hours}h").method_27692(class_124.field_1060))
        } else {
            btn.method_25355(class_2561.method_43470("${hours}h").method_27692(class_124.field_1068))
        }
    }

    /**
     * Draws the NineSlice gold-bordered background matching the sort_button.png texture.
     * Texture is 128x52 with a 1px border.
     */
    private fun drawGoldBackground(context: OwoUIDrawContext, x: Int, y: Int, w: Int, h: Int) {
        // Builds a nine-slice background. The 1px corners are drawn at native size, and the edges
        // and middle are stretched. For a 60×20 button, the top edge is 58×1 taken from a
        // 126-pixel strip, and the fill is 58×18 taken from the 126×50 middle of the texture.
        val texW = 128
        val texH = 52
        // With c = 1, any w or h below 2 makes w - 2 * c or h - 2 * c zero or negative, so the
        // edges and fill get no usable area.
        val c = 1 // corner size in texture

        // Corners
        context.method_25293(SORT_BUTTON_TEXTURE, x, y, c, c, 0f, 0f, c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y, c, c, (texW - c).toFloat(), 0f, c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x, y + h - c, c, c, 0f, (texH - c).toFloat(), c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y + h - c, c, c, (texW - c).toFloat(), (texH - c).toFloat(), c, c, texW, texH)

        // Edges
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y, w - 2 * c, c, c.toFloat(), 0f, texW - 2 * c, c, texW, texH)
        // The bottom and side edges mirror the top: each strip is taken from the texture's
        // matching border row or column and stretched to the button's length.
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y + h - c, w - 2 * c, c, c.toFloat(), (texH - c).toFloat(), texW - 2 * c, c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x, y + c, c, h - 2 * c, 0f, c.toFloat(), c, texH - 2 * c, texW, texH)
        context.method_25293(SORT_BUTTON_TEXTURE, x + w - c, y + c, c, h - 2 * c, (texW - c).toFloat(), c.toFloat(), c, texH - 2 * c, texW, texH)

        // Fill
        context.method_25293(SORT_BUTTON_TEXTURE, x + c, y + c, w - 2 * c, h - 2 * c, c.toFloat(), c.toFloat(), texW - 2 * c, texH - 2 * c, texW, texH)
    }

    /**
     * Replaces a button's renderer with the gold-bordered sort_button.png background.
     */
    private fun applyGoldRenderer(btn: ButtonComponent) {
        // Reads the button's position and size from the button itself on every draw, so the
        // background follows any layout change.
        btn.renderer { context, button, _ ->
            drawGoldBackground(context, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())
        }
    }
}
