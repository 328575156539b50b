/*
 * Registers the /ah command tree with Brigadier and runs each branch against the server's auction
 * manager and database. Plain /ah chooses a path per player: a player whose client can receive the
 * mod's channel gets the active auctions as JSON in an AuctionListPayload, and any other player
 * gets the chest-based AuctionBrowseGui. /ah bid checks only that the auction id exists before
 * handing the bid to placeBid. /ah expired moves stored items into the inventory until the
 * free-space check fails.
 */
package com.bralerex.auctions.command

import com.bralerex.auctions.PokeAuctions
import com.bralerex.auctions.gui.AuctionBrowseGui
import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets
import com.bralerex.auctions.util.ItemSerializer
import com.google.gson.Gson
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.DoubleArgumentType
import com.mojang.brigadier.arguments.LongArgumentType
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * /ah, /ah bid <id> <amount> and /ah expired.
 */
object AuctionCommands {

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // Builds the tree: the literal ah runs openAuctionHouse, ah bid runs only once both the
        // long id and the double amount are given, and ah expired claims storage.
        dispatcher.register(
            class_2170.method_9247("ah")
                .executes { ctx -> openAuctionHouse(ctx.source.method_9207()) }
                .then(class_2170.method_9247("bid")
                    .then(class_2170.method_9244("id", LongArgumentType.longArg())
                        .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg())
                            .executes { ctx ->
                                bid(ctx.source.method_9207(), LongArgumentType.getLong(ctx, "id"), DoubleArgumentType.getDouble(ctx, "amount"))
                            })))
                .then(class_2170.method_9247("expired")
                    .executes { ctx -> claimExpired(ctx.source.method_9207()) })
        )
    }

    private fun openAuctionHouse(player: class_3222): Int {
        // The JSON is built only for players on the channel; the others get the server-side chest
        // GUI.
        if (AuctionNetworking.CHANNEL.canSendToPlayer(player)) {
            val json = Gson().toJson(PokeAuctions.auctionManager.getActiveAuctions())
            AuctionNetworking.CHANNEL.serverHandle(player).send(AuctionPackets.AuctionListPayload(json))
        } else {
            AuctionBrowseGui(player).open()
        }
        // Returns 1 on either path as the command result.
        return 1
    }

    private fun bid(player: class_3222, auctionId: Long, amount: Double): Int {
        val auction = PokeAuctions.auctionManager.getAuction(auctionId)
        // An unknown id returns 0. A found auction always returns 1, even when placeBid fails,
        // because that failure is reported in chat.
        if (auction == null) {
            player.method_7353(class_2561.method_43470("§c✖ Auction #$auctionId not found"), false)
            return 0
        }
        // placeBid returns a Result. On failure, its exception message is shown, or "Bid failed"
        // when the message is null.
        PokeAuctions.auctionManager.placeBid(auction, player, amount).fold(
            onSuccess = {
                player.method_7353(class_2561.method_43470("§6⚔ Bid placed: §e${PokeAuctions.config.currencySymbol}$amount §6on §f${auction.itemName}"), false)
            },
            onFailure = { error ->
                player.method_7353(class_2561.method_43470("§c✖ ${error.message ?: "Bid failed"}"), false)
            }
        )
        return 1
    }

    private fun claimExpired(player: class_3222): Int {
        // Rows arrive ordered by id, so the oldest stored items are claimed first.
        val items = PokeAuctions.database.loadExpiredItems(player.method_5667())
        // The sequence is lazy, so each takeWhile check runs after the previous item was inserted.
        // Once player.method_31548().method_7376() returns -1, no later item is processed.
        val claimed = items.asSequence()
            .takeWhile { player.method_31548().method_7376() != -1 }
            .map { it.id to ItemSerializer.deserialize(it.itemNbt, player.method_56673()) }
            .filterNot { (_, stack) -> stack.method_7960() }
            .onEach { (id, stack) ->
                player.method_31548().method_7394(stack)
                // Each row is deleted right after its stack goes into the inventory, one statement
                // per item.
                PokeAuctions.database.deleteExpiredItem(id)
            }
            .count()
        // remain is items.size minus claimed; for example, 5 stored and 3 claimed reports 2
        // remain, and skipped empty stacks count among the remaining.
        player.method_7353(class_2561.method_43470("§aClaimed $claimed items from storage. §e${items.size - claimed} remain."), false)
        return 1
    }
}
