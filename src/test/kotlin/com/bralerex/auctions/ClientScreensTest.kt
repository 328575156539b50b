/*
 * Drives the client screens end to end through Harness: players join and run commands, then each
 * test reads the text dump from look, clicks or types into components found by their text, and
 * checks chat, inventory and screen lines. Helpers build item SNBT, list items with
 * CreateAuctionRequest, and extract grid names and button labels with regexes. click and type
 * always take a fresh look first, so their target matches the screen as it is at that moment.
 */
package com.bralerex.auctions

import com.bralerex.auctions.network.AuctionPackets.BidRequest
import com.bralerex.auctions.network.AuctionPackets.CreateAuctionRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientScreensTest : Harness() {
    /**
     * Defaults to alice and returns the harness output of "<player> look".
     */
    private fun look(p: String = "alice") = run("$p look")
    /**
     * The target is resolved with index from a fresh look on every call, so clicks follow screen
     * changes.
     */
    private fun click(p: String, text: String) = run("$p click ${index(look(p), text)}")
    private fun type(p: String, text: String, value: String) = run("$p type ${index(look(p), text)} $value")
    /**
     * For example, item("emerald", 2) gives {id:"minecraft:emerald",count:2}.
     */
    private fun item(id: String, count: Int = 1) = "{id:\"minecraft:$id\",count:$count}"

    private fun sell(p: String, item: String, price: Double, type: String = "BIN") {
        // The give runs before the request, so the item is in the inventory when the listing is
        // created.
        run("give $p $item")
        send(p, CreateAuctionRequest(type, price, 24, 0))
    }

    /**
     * Defaults to bob, the viewer in the browse tests.
     */
    private fun grid(p: String = "bob") = slots(look(p))
    /**
     * Reads the quoted text after #id in the dump; the !! makes the test fail if the id is absent.
     */
    private fun label(look: String, id: String) = Regex("#$id \"(.*)\"").find(look)!!.groupValues[1]
    /**
     * Collects the first tooltip line, the item name, of every slot whose tooltip includes Click
     * to purchase, in screen order; the non-greedy .+? stops at the first " |".
     */
    private fun slots(look: String) = Regex("""tooltip: (.+?) \|.*Click to purchase""").findAll(look).map { it.groupValues[1] }.toList()

    @Test
    fun `browse screen shows each listing with its tooltip, 28 per page`() {
        // Raises the per-player cap above the default of 10 so alice can post 29 listings.
        writeConfig("""{"maxListingsPerPlayer":100}""")
        start()
        run("join alice", "join bob")
        // The 28 diamonds fill page 1 exactly, so the emerald, listed last, is alone on page 2.
        repeat(28) { sell("alice", item("diamond"), 100.0) }
        sell("alice", item("emerald", 2), 250.0)
        val page1 = run("bob /ah", "bob look")
        assertTrue(page1.contains("bob sees screen AuctionBrowseScreen"), page1)
        assertTrue(page1.contains("ItemComponent minecraft:diamond x1 \"Diamond\""), page1)
        // A fresh 24-hour BIN listing shows $100.00 and 23h 59m in its tooltip.
        assertTrue(page1.contains("tooltip: Diamond | ───────────── | Buy It Now | Price: $100.00 | Seller: alice | Ends in: 23h 59m"), page1)
        assertEquals(28, slots(page1).size, page1)
        assertTrue(page1.contains("\"Page 1 / 2\""), page1)
        click("bob", "#next-page-btn")
        // After two next clicks on a 2-page list, the grid shows page 2 with only the emerald.
        val page2 = click("bob", "#next-page-btn") + look("bob")
        assertEquals(listOf("Emerald"), slots(page2), page2)
        assertTrue(page2.contains("ItemComponent minecraft:emerald x2") && page2.contains("\"Page 2 / 2\""), page2)
        click("bob", "#prev-page-btn")
        // Two previous clicks end on page 1 with 28 slots again.
        val back = click("bob", "#prev-page-btn") + look("bob")
        assertTrue(back.contains("\"Page 1 / 2\"") && slots(back).size == 28, back)
    }

    @Test
    fun `browse filters narrow the grid by tab, search, Pokemon and type, and sort reorders it`() {
        // This test passes cobblemon to start, and the Pokemon filter below expects the
        // pokemon_model listing to count as a Pokemon.
        start("cobblemon")
        run("join alice", "join bob")
        sell("alice", item("diamond"), 100.0)
        sell("alice", item("emerald"), 50.0, "BID")
        sell("alice", "{id:\"cobblemon:pokemon_model\",count:1,components:{\"minecraft:custom_data\":{PTI_NBT:{Species:\"cobblemon:pikachu\",Level:5,Shiny:true}}}}", 300.0)
        sell("bob", item("gold_ingot"), 20.0)
        // The bid of 60 targets id 2, the second listing created (the emerald), so bob becomes its
        // bidder and the bids tab shows it.
        send("bob", BidRequest(2, 60.0))
        val all = run("bob /ah", "bob look")
        val everything = listOf("Diamond", "Emerald", "Pokemon Model", "Gold Ingot")
        // The default sort is Ending Soon, so the four listings appear in creation order.
        assertEquals(everything, slots(all), all)
        // The Pokemon listing shows species and level after a star, and the bid listing shows its
        // current bid and bidder.
        assertTrue(all.contains("tooltip: Pokemon Model | ★ pikachu Lv.5 |") && all.contains("Current Bid: $60.00 |   Bidder: bob"), all)
        click("bob", "#tab-my-listings-btn")
        // Bob's own listings hold only his gold ingot, and the bids tab holds only the emerald he
        // bid on.
        assertEquals(listOf("Gold Ingot"), grid())
        click("bob", "#tab-view-bids-btn")
        assertEquals(listOf("Emerald"), grid())
        click("bob", "#tab-auction-house-btn")
        assertEquals(everything, grid())
        // Search ignores case (EMER finds Emerald) and also matches seller names (bob finds Gold
        // Ingot).
        type("bob", "#search-box", "EMER")
        assertEquals(listOf("Emerald"), grid())
        type("bob", "#search-box", "bob")
        assertEquals(listOf("Gold Ingot"), grid())
        // An empty search restores the full grid before the sort checks.
        type("bob", "#search-box", "")
        // Four sort clicks cycle through every SortType value and back to Ending Soon, and each
        // label is read right after its click.
        val labels = (1..4).map { click("bob", "#sort-btn"); look("bob") }
        assertEquals(listOf("Newest", "Price: Low", "Price: High", "Ending Soon"), labels.map { label(it, "sort-btn") })
        // Price: Low orders by starting price 20, 50, 100, 300; the emerald ranks by its 50 start,
        // not its 60 bid.
        assertEquals(listOf("Gold Ingot", "Emerald", "Diamond", "Pokemon Model"), slots(labels[1]))
        assertEquals(listOf("Pokemon Model", "Diamond", "Emerald", "Gold Ingot"), slots(labels[2]))
        assertEquals(everything, slots(labels[3]))
        // The Pokemon filter toggles: the first click narrows the grid to the pokemon_model, and
        // the second click restores it.
        click("bob", "#filter-pokemon-btn")
        assertEquals(listOf("Pokemon Model"), grid())
        click("bob", "#filter-pokemon-btn")
        // The type filter cycles through Buy Now, Auction and All; Buy Now keeps the three BIN
        // listings, and Auction keeps the single BID listing.
        val types = (1..3).map { click("bob", "#filter-type-btn"); look("bob") }
        assertEquals(listOf("Buy Now", "Auction", "All"), types.map { label(it, "filter-type-btn") })
        assertEquals(listOf("Diamond", "Pokemon Model", "Gold Ingot"), slots(types[0]))
        assertEquals(listOf("Emerald"), slots(types[1]))
        assertEquals(everything, slots(types[2]))
    }

    @Test
    fun `purchase modal buys, bids, cancels and goes back`() {
        start()
        run("join alice", "join bob")
        sell("alice", item("diamond"), 100.0)
        sell("alice", item("emerald"), 50.0, "BID")
        run("bob /ah")
        // Clicking a slot found by its tooltip opens the purchase modal with its price and seller.
        val modal = click("bob", "tooltip: Diamond") + look("bob")
        assertTrue(modal.contains("\"Accept this trade?\"") && modal.contains("\"Price: $100.00\"") && modal.contains("\"Seller: alice\""), modal)
        // Back closes the modal without buying.
        assertFalse((click("bob", "\"Back\"") + look("bob")).contains("Accept this trade?"))
        click("bob", "tooltip: Diamond")
        val bought = click("bob", "\"Buy Now\"") + look("bob")
        // A BIN purchase closes every screen and puts the diamond in bob's inventory slot 0.
        assertTrue(bought.contains("[alice] Diamond sold to bob for $100.0!") && bought.contains("bob sees no screen"), bought)
        assertTrue(bought.contains("inventory 0: minecraft:diamond x1"), bought)
        run("bob /ah")
        assertTrue((click("bob", "tooltip: Emerald") + look("bob")).contains("\"Min Bid: $50.00\""))
        // An empty amount is refused first. Then 10 fails the minimum of $50.00, which equals the
        // starting price while the auction has no bids.
        assertTrue(click("bob", "\"Place Bid\"").contains("[bob] Enter a valid bid amount!"))
        type("bob", "TextBoxComponent \"", "10")
        assertTrue(click("bob", "\"Place Bid\"").contains("[bob] Bid must be at least $50.00 (7.5% above current bid)"))
        type("bob", "TextBoxComponent \"", "60")
        // 60 passes and closes the screen, and reopening /ah shows bob as bidder at $60.00.
        assertTrue((click("bob", "\"Place Bid\"") + look("bob")).contains("bob sees no screen"))
        assertTrue(run("bob /ah", "bob look").contains("Current Bid: $60.00 |   Bidder: bob"))
        run("alice /ah")
        val own = click("alice", "tooltip: Emerald") + look()
        // The seller's own listing opens a cancel modal, and with a bid on it the cancel button is
        // replaced by a notice.
        assertTrue(own.contains("\"Cancel Auction?\"") && own.contains("\"Cannot cancel — has active bids\"") && !own.contains("\"Cancel Auction\""), own)
        // A fresh BIN listing without bids can be cancelled, returning its item to slot 0.
        sell("alice", item("gold_ingot"), 20.0)
        run("alice /ah")
        click("alice", "tooltip: Gold Ingot")
        val cancelled = click("alice", "\"Cancel Auction\"") + look()
        assertTrue(cancelled.contains("[alice] Auction cancelled. Item returned to your inventory.") && cancelled.contains("alice sees no screen"), cancelled)
        assertTrue(cancelled.contains("inventory 0: minecraft:gold_ingot x1"), cancelled)
    }

    @Test
    fun `create listing screen filters the inventory, checks the form and lists the selected item`() {
        start()
        // Alice holds 3 diamonds and 2 emeralds before opening the create screen.
        run("join alice", "give alice ${item("diamond", 3)}", "give alice ${item("emerald", 2)}", "alice /ah")
        click("alice", "#create-listing-btn")
        val form = look()
        assertTrue(form.contains("alice sees screen CreateAuctionScreen") && form.contains("tooltip: Select an item"), form)
        assertTrue(form.contains("tooltip: Diamond") && form.contains("tooltip: Emerald"), form)
        // The inventory picker filters by name, ignoring case.
        type("alice", "#search-input", "emer")
        val found = look()
        assertTrue(found.contains("tooltip: Emerald") && !found.contains("tooltip: Diamond"), found)
        type("alice", "#search-input", "")
        // Confirming with no item selected is refused in chat.
        assertTrue(click("alice", "#confirm-btn").contains("[alice] Select an item from your inventory!"))
        click("alice", "tooltip: Diamond")
        val chosen = look()
        // Once selected, the diamond x3 component appears twice in the dump, so splitting on it
        // gives 3 pieces.
        assertTrue(!chosen.contains("Select an item") && chosen.split("ItemComponent minecraft:diamond x3").size == 3, chosen)
        // With an item chosen but no price, the next refusal asks for a price.
        assertTrue(click("alice", "#confirm-btn").contains("[alice] Enter a valid price!"))
        // The type toggle switches to BID, and dur-48h selects 48 hours; both show up in the
        // listing message.
        click("alice", "#type-toggle-btn")
        assertEquals("BID", label(look(), "type-toggle-btn"))
        click("alice", "#dur-48h-btn")
        type("alice", "#price-input", "50")
        val listed = click("alice", "#confirm-btn") + look()
        assertTrue(listed.contains("[alice] Listed Diamond for $50.0 (Auction, 48h)") && listed.contains("alice sees no screen"), listed)
        // Slot 0 is empty afterwards, so the whole stack of 3 was listed.
        assertFalse(listed.contains("inventory 0:"), listed)
        run("alice /ah")
        click("alice", "#create-listing-btn")
        // Cancel returns to the browse screen.
        assertTrue((click("alice", "#cancel-btn") + look()).contains("alice sees screen AuctionBrowseScreen"))
    }

    @Test
    fun `storage screen shows stored items, claims one or all and goes back`() {
        start()
        run("join alice")
        sell("alice", item("diamond"), 100.0)
        sell("alice", item("emerald"), 50.0)
        // 36 single-stick gives leave no room, as the cancel message below confirms for both
        // listings.
        repeat(36) { run("give alice ${item("stick")}") }
        for (name in listOf("Diamond", "Emerald")) {
            run("alice /ah")
            click("alice", "tooltip: $name")
            assertTrue(click("alice", "\"Cancel Auction\"").contains("[alice] Auction cancelled. Your inventory is full — item sent to storage."))
        }
        run("alice /ah")
        click("alice", "#expired-btn")
        val storage = look()
        assertTrue(storage.contains("alice sees screen ExpiredItemsScreen") && storage.contains("ItemComponent minecraft:diamond x1"), storage)
        // The tooltip's second line is the stored reason, here Cancelled - inventory full.
        assertTrue(storage.contains("tooltip: Diamond | Cancelled - inventory full | Click to claim") && storage.contains("tooltip: Emerald |"), storage)
        // Claiming while the inventory is full is refused, and the diamond stays in storage.
        assertTrue(click("alice", "tooltip: Diamond").contains("[alice] Your inventory is full!"))
        // Listing two more items at 1.0 frees inventory space, so the claimed diamond then lands
        // in slot 0.
        send("alice", CreateAuctionRequest("BIN", 1.0, 24, 0))
        send("alice", CreateAuctionRequest("BIN", 1.0, 24, 1))
        // A single claim keeps the storage screen open, now without the Diamond slot.
        val claimed = click("alice", "tooltip: Diamond") + look()
        assertTrue(claimed.contains("[alice] Claimed: Diamond") && claimed.contains("inventory 0: minecraft:diamond x1"), claimed)
        assertTrue(claimed.contains("alice sees screen ExpiredItemsScreen") && !claimed.contains("tooltip: Diamond") && claimed.contains("tooltip: Emerald"), claimed)
        // Claim all moves the one remaining Emerald into slot 1.
        val all = click("alice", "#claim-all-btn") + look()
        assertTrue(all.contains("[alice] Claimed 1 items from storage!") && !all.contains("Click to claim") && all.contains("inventory 1: minecraft:emerald x1"), all)
        // Back opens the browse screen.
        assertTrue((click("alice", "#back-btn") + look()).contains("alice sees screen AuctionBrowseScreen"))
    }
}
