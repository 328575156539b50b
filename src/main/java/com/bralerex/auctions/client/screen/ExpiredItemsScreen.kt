/*
 * Builds the client storage screen from a UI model asset, paints the background texture on
 * main-panel and wires the claim-all and back buttons. It then fills storage-grid with one
 * 32-pixel slot per entry of AuctionClientState.storage, seven slots to a row. The screen only
 * reads that shared list: a click sends ClaimItemRequest or ClaimAllRequest and leaves the grid as
 * it is until refreshGrid runs again after storage is replaced. build must run before refreshGrid,
 * because build assigns the lateinit grid.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState
import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets
import com.bralerex.auctions.util.ItemSerializer

import io.wispforest.owo.ui.base.BaseUIModelScreen
import io.wispforest.owo.ui.component.ButtonComponent
import io.wispforest.owo.ui.component.Components
import io.wispforest.owo.ui.container.Containers
import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.core.Insets
import io.wispforest.owo.ui.core.Sizing

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Storage of items the player has yet to claim (won, bought with a full inventory, expired or cancelled).
 */
@Environment(EnvType.CLIENT)
class ExpiredItemsScreen : BaseUIModelScreen<FlowLayout>(
    FlowLayout::class.java,
    BaseUIModelScreen.DataSource.asset(class_2960.method_60655("pokegold-auctions", "expired_items"))
) {

    /**
     * Set in build; reading it earlier, for example by calling refreshGrid first, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var grid: FlowLayout

    override fun build(rootComponent: FlowLayout) {
        val bgTexture = class_2960.method_60655("pokegold-auctions", "textures/gui/auction_background.png")
        // The ?. skips the background when the model has no main-panel, and the same applies to
        // both buttons below.
        rootComponent.childById(FlowLayout::class.java, "main-panel")?.surface { context, comp ->
            context.method_25290(bgTexture, comp.x(), comp.y(), 0f, 0f, comp.width(), comp.height(), comp.width(), comp.height())
        }

        // The request carries no item id, so it names no particular stored entry.
        rootComponent.childById(ButtonComponent::class.java, "claim-all-btn")?.onPress {
            AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.ClaimAllRequest())
        }
        // Opens a new AuctionBrowseScreen instead of returning to an earlier instance.
        rootComponent.childById(ButtonComponent::class.java, "back-btn")?.onPress {
            class_310.method_1551().method_1507(AuctionBrowseScreen())
        }

        grid = rootComponent.childById(FlowLayout::class.java, "storage-grid")
        // Fills the grid once on open from whatever storage already holds, which may still be the
        // initial empty list.
        refreshGrid()
    }

    /** Rebuilds the slots from the storage the server last sent. */
    fun refreshGrid() {
        // Clearing first lets refreshGrid be called repeatedly: each call rebuilds every row
        // instead of appending duplicates.
        grid.clearChildren()
        // When field_1687 is null, wrapperLookup is null and every slot shows
        // class_1799.field_8037 instead of a deserialized stack.
        val wrapperLookup = class_310.method_1551().field_1687?.method_30349()
        // chunked(7) gives rows of at most seven. For example, 9 items give a row of 7 and a row
        // of 2, and an empty list gives no rows.
        AuctionClientState.storage.chunked(COLUMNS).forEach { row ->
            val rowLayout = Containers.horizontalFlow(Sizing.content(), Sizing.content()).gap(1)
            row.forEach { item ->
                val itemStack = if (wrapperLookup != null) ItemSerializer.deserialize(item.itemNbt, wrapperLookup) else class_1799.field_8037
                val slot = Containers.verticalFlow(Sizing.fixed(CELL_SIZE), Sizing.fixed(CELL_SIZE))
                slot.child(Components.item(itemStack).showOverlay(true))
                slot.surface { context, comp ->
                    context.method_25293(SLOT_TEXTURE, comp.x(), comp.y(), comp.width(), comp.height(), 0f, 0f, 32, 32, 64, 32)
                }
                // With padding of 4 on every side, the item gets a 24-pixel area inside the
                // 32-pixel cell.
                slot.padding(Insets.of(4))
                // Three tooltip lines, each in its own class_124 style: the item name, the stored
                // reason and the claim hint.
                slot.tooltip(
                    class_2561.method_43470(item.itemName).method_27692(class_124.field_1068)
                        .method_10852(class_2561.method_43470("\n${item.reason}").method_27692(class_124.field_1080))
                        .method_10852(class_2561.method_43470("\nClick to claim").method_27692(class_124.field_1054))
                )
                // Any press on the slot sends a claim for this entry's id; the handler ignores all
                // three event arguments.
                slot.mouseDown().subscribe { _, _, _ ->
                    AuctionNetworking.CHANNEL.clientHandle().send(AuctionPackets.ClaimItemRequest(item.id))
                    // Reports the press as handled.
                    true
                }
                rowLayout.child(slot)
            }
            grid.child(rowLayout)
        }
    }

    /**
     * CELL_SIZE sets both the width and the height of each slot, and COLUMNS is the chunk size for
     * each row.
     */
    companion object {
        private val SLOT_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/item_slot.png")
        private const val CELL_SIZE = 32
        private const val COLUMNS = 7
    }
}
