/*
 * Checks the console: look lists alice's items with their names, and /ah bid without arguments
 * stops short of a command and is refused.
 */
package com.bralerex.auctions

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest : Harness() {
    @Test
    fun `console start shows players, items and refuses an incomplete command`() {
        start()
        val out = run("join alice", "join bob vanilla", "give alice ${diamonds()}", "alice look", "bob /ah bid")
        assertTrue(out.contains("inventory 0: minecraft:diamond x3 \"Diamond\""), out)
        assertTrue(out.contains("[bob] Unknown or incomplete command"), out)
    }
}
