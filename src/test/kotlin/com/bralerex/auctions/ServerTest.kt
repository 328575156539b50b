/*
 * Checks the server side of the auction house by sending the request packets the client screens
 * send. It then reads back the output, the balances, the manager's listings and the database. Each
 * test boots the mod in its own game folder, where players start with 10000 under the dummy
 * economy. Listings default to 100, Buy It Now and 24 hours, and a sale or won bid pays the seller
 * 95 percent, as the 10095 balances show. Two tests stop and start again to see the database
 * restore listings, bids and stored items.
 */
package com.bralerex.auctions

import com.bralerex.auctions.data.AuctionManager
import com.bralerex.auctions.network.AuctionPackets.BidRequest
import com.bralerex.auctions.network.AuctionPackets.CancelRequest
import com.bralerex.auctions.network.AuctionPackets.ClaimAllRequest
import com.bralerex.auctions.network.AuctionPackets.ClaimItemRequest
import com.bralerex.auctions.network.AuctionPackets.PurchaseRequest
import com.bralerex.auctions.network.AuctionPackets.StorageRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.ExecutorService

class ServerTest : Harness() {

    @Test
    fun `start writes the default config and the database, stop shuts the expiry check down`() {
        start()
        assertTrue(Files.readString(gameDir.resolve("config/pokegold-auctions.json")).contains("\"auctionDurationHours\": 24"))
        assertTrue(Files.exists(gameDir.resolve("config/pokegold-auctions.db")))
        // Taken before stop; its private scheduler is then read by reflection to check it was shut
        // down.
        val manager = PokeAuctions.auctionManager
        run("stop")
        val scheduler = AuctionManager::class.java.getDeclaredField("scheduler").apply { isAccessible = true }.get(manager)
        assertTrue((scheduler as ExecutorService).isShutdown)
    }

    @Test
    fun `a listing takes the item from its slot, and bad requests are refused`() {
        start()
        run("join alice", "give alice ${diamonds()}")
        assertShows(listing(), "[alice] Listed Diamond for \$100.0 (Buy It Now, 24h)")
        assertTrue(!run("alice look").contains("inventory 0"))
        assertEquals(listOf("Diamond"), active().map { it.itemName })
        // Refills slot 0 so the refused requests below fail on their own checks rather than on a
        // missing item; slot 5 stays empty.
        run("give alice ${diamonds()}")
        // The main inventory has slots 0 to 35, so 36 is out of range.
        assertShows(listing(slot = 36), "[alice] Invalid inventory slot.")
        assertShows(listing(slot = 5), "[alice] That item is no longer in your inventory!")
        assertShows(listing(type = "SWAP"), "[alice] Invalid auction type.")
        assertShows(listing(price = 0.5), "[alice] Price must be at least \$1.0")
        assertShows(listing(price = 2e6), "[alice] Price cannot exceed \$1000000.0")
        assertEquals(1, active().size)
    }

    @Test
    fun `the listing limit comes from LuckPerms meta, else from the edited config, and the fee must be paid`() {
        writeConfig("""{"maxListingsPerPlayer": 1, "listingFeePercent": 10.0}""")
        // LuckPerms is present, so the meta command can set an ah.limit of 2 above the config's 1.
        start("luckperms")
        run("join alice", "meta alice ah.limit 2")
        repeat(3) { run("give alice ${diamonds()}") }
        // A 10 percent fee on 200000 is 20000, more than the 10000 balance, so this listing is
        // refused and slot 0 keeps its diamonds.
        assertShows(listing(price = 200000.0), "[alice] You don't have enough coins to pay the listing fee (\$20000.0)")
        listing(slot = 0)
        listing(slot = 1)
        assertShows(listing(slot = 2), "[alice] You have reached your maximum auction limit of 2.")
        // A limit that is not a number falls back to the config's maxListingsPerPlayer of 1.
        run("meta alice ah.limit lots")
        assertShows(listing(slot = 2), "limit of 1.")
        // Only the two accepted listings paid 10 percent of 100; the refused ones cost nothing.
        assertEquals(10000.0 - 20.0, balance("alice"))
    }

    @Test
    fun `buying pays the seller less tax and delivers the item, or stores it when the inventory is full`() {
        start()
        run("join alice", "join bob", "give alice ${diamonds()}", "give alice ${diamonds(1)}", "give alice ${diamonds(2)}")
        listing()
        listing(type = "BID", slot = 1)
        listing(price = 20000.0, slot = 2)
        // Destructured in id order: the Buy It Now at 100, the bid listing, and one at 20000.
        val (bin, bid, dear) = active()
        assertShows(send("alice", PurchaseRequest(bin.id)), "[alice] You cannot buy your own auction")
        assertShows(send("bob", PurchaseRequest(bid.id)), "[bob] This auction does not have a buyout price")
        assertShows(send("bob", PurchaseRequest(dear.id)), "[bob] You don't have enough coins")
        assertShows(send("bob", PurchaseRequest(bin.id)), "[alice] Diamond sold to bob for \$100.0!")
        assertShows(run("bob look"), "inventory 0: minecraft:diamond x3")
        assertEquals(9900.0, balance("bob"))
        // 10000 + 100 less 5 percent tax = 10095; with the default config no listing fee was
        // taken.
        assertEquals(10095.0, balance("alice"))
        // The four diamonds fill slot 0, left empty by the first listing.
        run("give alice ${diamonds(4)}")
        listing(slot = 0)
        // With bob's inventory full, the bought item is kept in storage under that reason.
        fill("bob")
        send("bob", PurchaseRequest(active().last().id))
        assertEquals("Purchased - inventory full", PokeAuctions.database.loadExpiredItems(uuid("bob")).single().reason)
    }

    @Test
    fun `a bid starts at the starting price, then 7,5 percent over, holding the money and refunding the outbid`() {
        start()
        run("join alice", "join bob", "join carol", "give alice ${diamonds()}")
        listing(type = "BID")
        val id = active().single().id
        assertShows(send("alice", BidRequest(id, 200.0)), "[alice] You cannot bid on your own auction")
        // With no bids yet, the minimum is the starting price of 100.
        assertShows(send("bob", BidRequest(id, 99.0)), "[bob] Minimum bid is \$100.0")
        send("bob", BidRequest(id, 100.0))
        assertEquals(9900.0, balance("bob"))
        assertEquals(1, PokeAuctions.auctionManager.getAuction(id)!!.bids.size)
        // The bid is kept both in memory and in the database.
        assertEquals(1, PokeAuctions.database.getAuctionById(id)!!.bids.size)
        assertShows(send("carol", BidRequest(id, 107.0)), "[carol] Minimum bid is \$107.5")
        // The next minimum is 100 × 1.075 = 107.5; meeting it refunds bob's 100 in full.
        assertShows(send("carol", BidRequest(id, 107.5)), "[bob] You were outbid on Diamond! Your \$100.0 has been refunded.")
        assertEquals(10000.0, balance("bob"))
        assertEquals(10000.0 - 107.5, balance("carol"))
    }

    @Test
    fun `cancelling returns the item and refunds the bidder, or stores the item when the inventory is full`() {
        start()
        run("join alice", "join bob", "give alice ${diamonds()}", "give alice ${diamonds(1)}")
        listing(type = "BID")
        listing(slot = 1)
        val (bid, bin) = active()
        send("bob", BidRequest(bid.id, 100.0))
        assertShows(send("bob", CancelRequest(bid.id)), "[bob] You can only cancel your own auctions")
        assertShows(send("alice", CancelRequest(bid.id)), "[bob] Diamond auction was cancelled. Your \$100.0 has been refunded.",
            "[alice] Auction cancelled. Item returned to your inventory.")
        assertEquals(10000.0, balance("bob"))
        assertShows(run("alice look"), "inventory 0: minecraft:diamond x3")
        fill("alice")
        assertShows(send("alice", CancelRequest(bin.id)), "[alice] Auction cancelled. Your inventory is full — item sent to storage.")
        assertEquals("Diamond", PokeAuctions.database.loadExpiredItems(uuid("alice")).single().itemName)
    }

    @Test
    fun `expiry pays the seller less tax and hands over the item, or returns an unsold one, storing what does not fit`() {
        start()
        run("join alice", "join bob", "give alice ${diamonds()}", "give alice {id:\"minecraft:emerald\",count:1}")
        listing(type = "BID")
        listing(slot = 1)
        val (bid, bin) = active()
        send("bob", BidRequest(bid.id, 100.0))
        // Nothing is printed while the task itself runs; the results appear on the next console
        // line, here an empty one.
        assertEquals("", expire(bid.id, bin.id), "nothing reaches the players off the server thread")
        assertShows(run(""), "[bob] You won Diamond for \$100.0!", "[alice] Your auction for Diamond ended! bob won with \$100.0",
            "[alice] Your auction for Emerald expired with no buyers. Item returned.")
        // The winning 100 less 5 percent tax; the unsold emerald earns nothing.
        assertEquals(10095.0, balance("alice"))
        assertShows(run("bob look"), "inventory 0: minecraft:diamond x3")
        assertShows(run("alice look"), "inventory 0: minecraft:emerald x1")
        assertTrue(active().isEmpty())

        // The emerald came back to slot 0, so these diamonds land in slot 1. This round therefore
        // lists the emerald for bids and the diamonds to buy.
        run("give alice ${diamonds()}")
        listing(type = "BID", slot = 0)
        listing(slot = 1)
        val (bid2, bin2) = active()
        send("bob", BidRequest(bid2.id, 100.0))
        fill("alice")
        fill("bob")
        expire(bid2.id, bin2.id)
        run("")
        // With both inventories full, the won item and the unsold one are stored under their
        // reasons.
        assertEquals(listOf("Won auction"), PokeAuctions.database.loadExpiredItems(uuid("bob")).map { it.reason })
        assertEquals(listOf("Expired - no bids"), PokeAuctions.database.loadExpiredItems(uuid("alice")).map { it.reason })
    }

    @Test
    fun `storage is listed, claimed one by one, or all as far as the inventory has room`() {
        start()
        run("join alice", "give alice ${diamonds()}", "give alice {id:\"minecraft:emerald\",count:2}", "give alice ${diamonds(1)}")
        repeat(3) { listing(slot = it) }
        // Old Relic is stored before the cancels, so it comes first; the cancelled listings follow
        // as Diamond, Emerald, Diamond.
        brokenItem("alice")
        fill("alice")
        active().forEach { send("alice", CancelRequest(it.id)) }
        send("alice", StorageRequest())
        assertShows(run("alice look"), "sees screen ExpiredItemsScreen", "tooltip: Diamond", "tooltip: Emerald")
        val stored = PokeAuctions.database.loadExpiredItems(uuid("alice"))
        // Every slot holds dirt, so even a single claim is refused.
        assertShows(send("alice", ClaimItemRequest(stored[2].id)), "[alice] Your inventory is full!")
        listing(slot = 3)
        // Listing the dirt from slots 3 and 4 frees two slots.
        listing(slot = 4)
        // Old Relic's data does not decode, so it stays and uses no slot.
        assertShows(send("alice", ClaimItemRequest(stored[0].id)), "[alice] Could not load Old Relic; it stays in storage.")
        assertShows(send("alice", ClaimItemRequest(stored[2].id)), "[alice] Claimed: Emerald")
        // The emerald took one free slot, so claiming all moves one more item and leaves Old Relic
        // and a diamond.
        assertShows(send("alice", ClaimAllRequest()), "[alice] Claimed 1 items from storage!", "[alice] 2 items remain (inventory full)")
        assertEquals(listOf("Old Relic", "Diamond"), PokeAuctions.database.loadExpiredItems(uuid("alice")).map { it.itemName })
    }

    @Test
    fun `listings, their bids and stored items are back after a restart`() {
        start()
        run("join alice", "join bob", "give alice ${diamonds()}", "give alice ${diamonds(1)}")
        listing(type = "BID")
        listing(slot = 1)
        send("bob", BidRequest(active().first().id, 100.0))
        fill("alice")
        // With alice's inventory full, cancelling stores the single diamond, which the storage
        // screen shows after the restart.
        send("alice", CancelRequest(active().last().id))
        run("stop")
        start()
        val auction = active().single()
        assertEquals(listOf("bob"), auction.bids.map { it.bidderName })
        assertEquals(100.0, auction.currentBid)
        run("join alice")
        send("alice", StorageRequest())
        assertShows(run("alice look"), "sees screen ExpiredItemsScreen", "ItemComponent minecraft:diamond x1")
    }

    @Test
    fun `with Cobblemon a Pokemon listing carries species, level, shiny, nature and ability`() {
        start("cobblemon")
        // The item's custom data holds species, level, shiny, nature and ability under PTI_NBT.
        run("join alice", "join bob vanilla",
            "give alice {id:\"cobblemon:pokemon_model\",count:1,components:{\"minecraft:custom_data\":{PTI_NBT:" +
                "{Species:\"cobblemon:pikachu\",Level:25,Shiny:true,Nature:\"cobblemon:timid\",Ability:{AbilityName:\"static\"}}}}}")
        listing()
        // Read from the listing's detail GUI, where ★ goes with the shiny flag.
        assertShows(run("bob /ah", "bob click 0", "bob look"), "★ pikachu Lv.25", "Nature: timid", "Ability: static")
    }

    @Test
    fun `money moves through Impactor, through UltraEconomy in the config currency, else through the dummy handler`() {
        // Each pair names the mods to load and the currency suffix the balance command prints;
        // null means the dummy handler, checked through PokeAuctions.economy instead.
        for ((mods, currency) in listOf("impactor" to "", "ultraeconomy" to " dollars", "" to null)) {
            start(mods)
            run("join alice", "join bob", "give alice ${diamonds()}")
            listing()
            send("bob", PurchaseRequest(active().single().id))
            if (currency == null) {
                assertEquals(9900.0, balance("bob"))
            } else {
                // Both balances follow from an opening 1000: bob pays 100, and alice gets 100 less
                // 5 percent.
                assertShows(run("balance bob", "balance alice"), "bob: 900.0$currency", "alice: 1095.0$currency")
            }
            run("stop")
        }
    }
}
