/*
 * Receives the client's auction and storage requests on one network channel and turns each into
 * calls on the auction manager or the database, then answers the player through messages and
 * refreshed storage lists. Every serverbound handler first gets the player from the access object.
 * Purchase, bid, cancel and create requests go to the auction manager, which returns a Result.
 * Storage requests read and delete expired-item rows keyed by the player's method_5667() value,
 * then send the remaining rows back as a JSON StorageListPayload.
 */
package com.bralerex.auctions.network

import com.google.gson.Gson
import com.bralerex.auctions.PokeAuctions
import com.bralerex.auctions.data.AuctionType
import com.bralerex.auctions.util.ItemSerializer
import io.wispforest.owo.network.OwoNetChannel
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960

object AuctionNetworking {

    /**
     * Every payload below goes over this one channel, and replies go through serverHandle(player)
     * on it, so both sides must build the channel with the same namespace and path.
     */
    val CHANNEL: OwoNetChannel = OwoNetChannel.create(
        class_2960.method_60655("pokegold-auctions", "auction")
    )

    /**
     * Must run before any client packet arrives, because a payload type is unknown to the channel
     * until its handler is registered here.
     */
    fun registerServer() {
        // Register clientbound payloads (server -> client)
        CHANNEL.registerClientboundDeferred(AuctionPackets.AuctionListPayload::class.java)
        CHANNEL.registerClientboundDeferred(AuctionPackets.StorageListPayload::class.java)

        // Handle PurchaseRequest from client
        CHANNEL.registerServerbound(AuctionPackets.PurchaseRequest::class.java) { message, access ->
            val player = access.player()
            // An unknown or already removed auction id is dropped without any message to the
            // player.
            val auction = PokeAuctions.auctionManager.getAuction(message.auctionId) ?: return@registerServerbound
            // The manager decides whether the buyout is allowed and reports a refusal as a failure
            // whose message is shown to the player in red.
            val result = PokeAuctions.auctionManager.buyout(auction, player)
            result.onFailure { error ->
                player.method_7353(class_2561.method_43470("§c${error.message}"), false)
            }
        }

        // Handle BidRequest from client
        CHANNEL.registerServerbound(AuctionPackets.BidRequest::class.java) { message, access ->
            val player = access.player()
            val auction = PokeAuctions.auctionManager.getAuction(message.auctionId) ?: return@registerServerbound
            // The bid amount comes straight from the client; any check on it has to happen inside
            // placeBid.
            val result = PokeAuctions.auctionManager.placeBid(auction, player, message.amount)
            result.onFailure { error ->
                player.method_7353(class_2561.method_43470("§c${error.message}"), false)
            }
        }

        // Handle CancelRequest from client
        CHANNEL.registerServerbound(AuctionPackets.CancelRequest::class.java) { message, access ->
            val player = access.player()
            val auction = PokeAuctions.auctionManager.getAuction(message.auctionId) ?: return@registerServerbound
            val result = PokeAuctions.auctionManager.cancelAuction(auction, player)
            // On success the manager hands back the item stack to return, and only that stack is
            // placed in the inventory.
            result.onSuccess { itemStack ->
                // Try to give the item back; if inventory is full, store it in storage
                if (player.method_31548().method_7376() != -1) {
                    player.method_31548().method_7394(itemStack)
                    player.method_7353(class_2561.method_43470("§aAuction cancelled. Item returned to your inventory."), false)
                } else {
                    // Inventory full -> store in storage
                    PokeAuctions.database.saveExpiredItem(
                        player.method_5667(), player.method_5477().string,
                        auction.itemStackNbt, auction.itemName, auction.itemCount,
                        auction.id, "Cancelled - inventory full"
                    )
                    player.method_7353(class_2561.method_43470("§eAuction cancelled. Your inventory is full — item sent to storage."), false)
                }
            }
            result.onFailure { error ->
                player.method_7353(class_2561.method_43470("§c${error.message}"), false)
            }
        }

        // Handle StorageRequest from client — load expired items, send to client
        CHANNEL.registerServerbound(AuctionPackets.StorageRequest::class.java) { _, access ->
            val player = access.player()
            val expiredItems = PokeAuctions.database.loadExpiredItems(player.method_5667())
            // The client reads these six keys, so the same map shape is repeated in the claim
            // handlers below and all three must stay in step.
            val json = Gson().toJson(expiredItems.map { item ->
                mapOf(
                    "id" to item.id,
                    "itemName" to item.itemName,
                    "itemNbt" to item.itemNbt,
                    "itemCount" to item.itemCount,
                    "reason" to item.reason,
                    "createdAt" to item.createdAt,
                )
            })
            // The list goes only to the player who asked for it.
            CHANNEL.serverHandle(player).send(AuctionPackets.StorageListPayload(json))
        }

        // Handle ClaimItemRequest — give one item from storage to player
        CHANNEL.registerServerbound(AuctionPackets.ClaimItemRequest::class.java) { message, access ->
            val player = access.player()
            // The search runs only over rows loaded for this player, so an id belonging to someone
            // else is reported as not found.
            val expiredItems = PokeAuctions.database.loadExpiredItems(player.method_5667())
            val item = expiredItems.find { it.id == message.expiredItemId }
            if (item == null) {
                player.method_7353(class_2561.method_43470("§cItem not found in storage."), false)
                return@registerServerbound
            }
            // The free-slot check comes before deserializing, so a full inventory leaves the row
            // untouched.
            if (player.method_31548().method_7376() == -1) {
                player.method_7353(class_2561.method_43470("§cYour inventory is full!"), false)
                return@registerServerbound
            }
            val itemStack = ItemSerializer.deserialize(item.itemNbt, player.method_56673())
            // An empty stack counts as a failed load; the row is kept so the item is not lost.
            if (itemStack.method_7960()) {
                player.method_7353(class_2561.method_43470("§cCould not load ${item.itemName}; it stays in storage."), false)
                return@registerServerbound
            }
            // The item is inserted before its row is deleted, so the row is only removed once the
            // player holds the item.
            player.method_31548().method_7394(itemStack)
            PokeAuctions.database.deleteExpiredItem(item.id)
            player.method_7353(class_2561.method_43470("§aClaimed: §f${item.itemName}"), false)

            // Refresh storage list
            val updatedItems = PokeAuctions.database.loadExpiredItems(player.method_5667())
            val json = Gson().toJson(updatedItems.map { i ->
                mapOf("id" to i.id, "itemName" to i.itemName, "itemNbt" to i.itemNbt,
                    "itemCount" to i.itemCount, "reason" to i.reason, "createdAt" to i.createdAt)
            })
            CHANNEL.serverHandle(player).send(AuctionPackets.StorageListPayload(json))
        }

        // Handle ClaimAllRequest — give all storage items to player
        CHANNEL.registerServerbound(AuctionPackets.ClaimAllRequest::class.java) { _, access ->
            val player = access.player()
            val expiredItems = PokeAuctions.database.loadExpiredItems(player.method_5667())
            var claimed = 0
            for (item in expiredItems) {
                // Each item needs one free slot, checked before every insert, and the first full
                // check ends the loop for the rest of the list.
                if (player.method_31548().method_7376() == -1) break
                val itemStack = ItemSerializer.deserialize(item.itemNbt, player.method_56673())
                // A row that deserializes to an empty stack is skipped and stays in storage.
                if (itemStack.method_7960()) continue
                player.method_31548().method_7394(itemStack)
                PokeAuctions.database.deleteExpiredItem(item.id)
                claimed++
            }
            if (claimed > 0) {
                player.method_7353(class_2561.method_43470("§aClaimed $claimed items from storage!"), false)
            }
            // For example, 5 stored rows with 3 claimed gives remaining = 2, which counts both the
            // rows left by the early break and any skipped rows.
            val remaining = expiredItems.size - claimed
            if (remaining > 0) {
                player.method_7353(class_2561.method_43470("§e$remaining items remain (inventory full)"), false)
            }

            // Refresh storage list
            val updatedItems = PokeAuctions.database.loadExpiredItems(player.method_5667())
            val json = Gson().toJson(updatedItems.map { i ->
                mapOf("id" to i.id, "itemName" to i.itemName, "itemNbt" to i.itemNbt,
                    "itemCount" to i.itemCount, "reason" to i.reason, "createdAt" to i.createdAt)
            })
            CHANNEL.serverHandle(player).send(AuctionPackets.StorageListPayload(json))
        }

        // Handle CreateAuctionRequest from player
        CHANNEL.registerServerbound(AuctionPackets.CreateAuctionRequest::class.java) { message, access ->
            val player = access.player()
            val slot = message.slotIndex
            // The slot index comes from the client, so it is checked against the size of
            // field_7547 before any indexing.
            if (slot < 0 || slot >= player.method_31548().field_7547.size) {
                player.method_7353(class_2561.method_43470("§cInvalid inventory slot."), false)
                return@registerServerbound
            }
            // The stack is read from the server's own inventory, not from anything the client
            // sent.
            val item = player.method_31548().field_7547[slot]
            if (item.method_7960()) {
                player.method_7353(class_2561.method_43470("§cThat item is no longer in your inventory!"), false)
                return@registerServerbound
            }

            // valueOf throws for any name that is not an AuctionType constant, and the catch turns
            // that into a player message.
            val auctionType = try {
                AuctionType.valueOf(message.auctionType)
            } catch (e: Exception) {
                player.method_7353(class_2561.method_43470("§cInvalid auction type."), false)
                return@registerServerbound
            }

            // The manager gets method_7972() of the stack while the slot still holds the original,
            // so a failed listing leaves the inventory as it was.
            val result = PokeAuctions.auctionManager.createAuction(
                player, item.method_7972(), auctionType, message.price,
                null, message.durationHours
            )
            result.onSuccess { auction ->
                // Remove from inventory only on success
                player.method_31548().field_7547[slot] = class_1799.field_8037
                // Any type other than BIN is labelled "Auction" in the confirmation message.
                val typeStr = if (auctionType == AuctionType.BIN) "Buy It Now" else "Auction"
                player.method_7353(class_2561.method_43470(
                    "§aListed ${auction.itemName} for ${PokeAuctions.config.currencySymbol}${message.price} ($typeStr, ${message.durationHours}h)"
                ), false)
            }
            // A failure leaves the item in its slot and shows the manager's reason.
            result.onFailure { error ->
                player.method_7353(class_2561.method_43470("§c${error.message}"), false)
            }
        }
    }
}
