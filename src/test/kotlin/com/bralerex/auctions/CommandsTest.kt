/*
 * Drives the /ah command and its chest GUIs end to end through the console host. Players joined as
 * vanilla get chest GUIs and the others get the client screen. Listings are made by sending create
 * requests as alice, then commands and clicks are fed as console lines and the captured output is
 * searched.
 */
package com.bralerex.auctions

import com.bralerex.auctions.data.AuctionType
import host.Console
import com.bralerex.auctions.network.AuctionPackets.CancelRequest
import net.minecraft.class_1792
import net.minecraft.class_1799
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandsTest : Harness() {

    @Test
    fun `ah opens the owo screen for a modded client and the chest GUI for a vanilla one`() {
        start()
        run("join alice", "join bob vanilla", "give alice ${diamonds()}")
        listing()
        assertShows(run("alice /ah", "alice look"), "alice sees screen AuctionBrowseScreen", "ItemComponent minecraft:diamond x3")
        assertShows(run("bob /ah", "bob look"), "bob sees gui \"Auction House\"",
            "slot 0: minecraft:diamond x3 \"Diamond\" | Price: \$100.0 | Seller: alice | Time Left: 23h 59m")
        // The chest GUI's title carries the §k§r prefix, as the search prompt's title does before
        // SEARCH.
        assertTrue(Console.guis[uuid("bob")]!!.title.getString().startsWith("§k§r"))
    }

    @Test
    fun `ah bid places the bid or reports the refusal, and bad arguments are reported`() {
        start()
        run("join alice", "join bob vanilla", "give alice ${diamonds()}")
        listing(type = "BID")
        val id = active().single().id
        assertShows(run("bob /ah bid $id 150"), "[bob] ⚔ Bid placed: \$150.0 on Diamond")
        // After a 150 bid the minimum is 150 × 1.075 = 161.25, so 151 is refused.
        assertShows(run("bob /ah bid $id 151"), "[bob] ✖ Minimum bid is \$161.25")
        assertShows(run("bob /ah bid 99 500"), "[bob] ✖ Auction #99 not found")
        // The word x fails the long argument's parse, and that error reaches bob.
        assertShows(run("bob /ah bid x 5"), "[bob] Invalid long 'x'")
        // 10000 less the 150 held for the accepted bid; refused bids hold nothing.
        assertEquals(9850.0, balance("bob"))
    }

    @Test
    fun `ah expired gives back stored items as far as the inventory has room`() {
        start()
        run("join alice", "give alice ${diamonds()}", "give alice ${diamonds(1)}")
        listing(slot = 0)
        listing(slot = 1)
        brokenItem("alice")
        fill("alice")
        // With every slot full, both cancelled listings go to storage after Old Relic, making
        // three stored items.
        active().forEach { send("alice", CancelRequest(it.id)) }
        // Listing the dirt in slot 0 frees exactly one slot for the claim.
        listing(slot = 0)
        assertShows(run("alice /ah expired", "alice look"), "[alice] Claimed 1 items from storage. 2 remain.", "inventory 0: minecraft:diamond x3")
        assertEquals("Old Relic", PokeAuctions.database.loadExpiredItems(uuid("alice")).first().itemName)
    }

    @Test
    fun `the browse GUI pages 45 listings at a time, searches by item or seller, and opens a listing`() {
        writeConfig("""{"maxListingsPerPlayer": 100}""")
        start()
        run("join alice", "join bob vanilla")
        fill("alice")
        repeat(36) { listing(slot = it) }
        repeat(10) { run("give alice {id:\"minecraft:emerald\",count:1}") }
        repeat(10) { listing(slot = it) }
        val first = run("bob /ah", "bob look")
        // With 36 dirt and 10 emerald listings, page one holds slots 0 to 44 and the tenth emerald
        // moves to page two. The bottom row holds the controls, with Next Page at 53.
        assertShows(first, "slot 44: minecraft:emerald", "slot 53: minecraft:arrow x1 \"Next Page »\"")
        assertFalse(first.contains("slot 45:"))
        assertShows(run("bob click 53", "bob look"), "slot 0: minecraft:emerald", "slot 45: minecraft:arrow x1 \"« Previous Page\"")
        assertShows(run("bob click 45", "bob look"), "slot 0: minecraft:dirt")
        run("bob click 49")
        assertTrue(Console.guis[uuid("bob")]!!.title.getString().startsWith("§k§rSEARCH"))
        // The typed text EMER, in capitals, still finds the emeralds, which fill slots 0 to 9 and
        // nothing else.
        val found = run("bob type 0 EMER", "bob click 2", "bob look")
        assertShows(found, "sees gui \"Auction House - EMER\"", "slot 9: minecraft:emerald")
        assertFalse(found.contains("slot 10:") || found.contains("dirt"))
        assertShows(run("bob click 49", "bob type 0 alice", "bob click 2", "bob look"), "slot 44: minecraft:emerald", "Next Page")
        assertShows(run("bob click 0", "bob look"), "sees gui \"⚡ Buy Now - Dirt\"")
    }

    @Test
    fun `the detail GUI buys, bids the minimum, buys out, returns, leaves and cancels one's own listing`() {
        start()
        run("join alice", "join bob vanilla", "give alice ${diamonds()}", "give alice {id:\"minecraft:emerald\",count:1}")
        listing()
        listing(type = "BID", slot = 1)
        val alice = Console.server.method_3760().method_14602(uuid("alice"))!!
        // A bid listing with a 300 buyout, which the one-price request sent by listing cannot
        // carry.
        PokeAuctions.auctionManager.createAuction(alice, class_1799(class_1792("minecraft:gold_block"), 1), AuctionType.BID, 50.0, 300.0)
        // On this Buy Now listing, slot 29 purchases and closes the GUI.
        assertShows(run("bob /ah", "bob click 0", "bob click 29", "bob look"), "[bob] ⚡ Purchased Diamond", "bob sees no screen",
            "inventory 0: minecraft:diamond x3")
        // With no bids, slot 28 bids the starting 100, and the refreshed detail shows the next
        // minimum, 100 × 1.075 = 107.5.
        assertShows(run("bob /ah", "bob click 0", "bob click 28", "bob look"), "[bob] ⚔ Bid placed: \$100.0 on Emerald",
            "slot 22: minecraft:gold_ingot x1 \"💰 Current Bid: \$100.0\" | By: bob | Min next bid: \$107.5")
        assertShows(run("bob click 27", "bob look"), "bob sees gui \"Auction House\"")
        // The emerald is still first, so slot 1 opens the gold block and slot 30 buys it out at
        // 300.
        assertShows(run("bob click 1", "bob click 30", "bob look"), "[alice] Gold Block sold to bob for \$300.0!", "inventory 1: minecraft:gold_block")
        assertEquals(10000.0 - 100.0 - 100.0 - 300.0, balance("bob"))
        assertShows(run("bob /ah", "bob click 0", "bob click 35", "bob look"), "bob sees no screen")

        run("stop")
        start()
        run("join alice vanilla", "join bob vanilla")
        // On one's own listing, slot 30 cancels instead of buying out, refunding bob's 100 held
        // across the restart.
        assertShows(run("alice /ah", "alice click 0", "alice click 30", "alice look"), "[bob] Emerald auction was cancelled. Your \$100.0 has been refunded.",
            "[alice] ⚠ Auction cancelled. Item returned to your inventory.", "alice sees gui \"Auction House\"", "inventory 0: minecraft:emerald")
    }
}
