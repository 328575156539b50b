package com.bralerex.auctions

import com.bralerex.auctions.data.Auction
import com.bralerex.auctions.data.AuctionManager
import com.bralerex.auctions.network.AuctionNetworking
import com.bralerex.auctions.network.AuctionPackets
import host.Console
import net.minecraft.class_310
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.concurrent.thread

/** Boots the mod through the stand-in host, as the console does, and captures what the players are shown. */
abstract class Harness {
    @TempDir
    lateinit var gameDir: Path

    /**
     * mods names the optional integrations the host loads, such as "luckperms"; blank loads none
     * of them.
     */
    fun start(mods: String = "") = Console.start(gameDir, mods)

    @AfterEach
    fun stop() {
        Console.run("stop")
    }

    fun capture(block: () -> Unit): String {
        val bytes = ByteArrayOutputStream()
        // Autoflush is on, so everything printed reaches the buffer before it is read.
        Console.out = PrintStream(bytes, true, Charsets.UTF_8)
        try {
            block()
        } finally {
            Console.out = System.out
        }
        return bytes.toString(Charsets.UTF_8)
    }

    fun run(vararg lines: String) = capture { lines.forEach { Console.run(it) } }

    /** Sends a packet from the player's client, as the screens do. */
    fun send(name: String, message: Record) = capture {
        // send goes out as whichever client class_310.current holds, so it is pointed at this
        // player first.
        class_310.current = Console.clients[uuid(name)]
        AuctionNetworking.CHANNEL.clientHandle().send(message)
    }

    fun assertShows(out: String, vararg lines: String) = lines.forEach { assertTrue(out.contains(it), "no '$it' in:\n$out") }

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the offline-mode scheme.
     */
    fun uuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

    fun diamonds(count: Int = 3) = "{id:\"minecraft:diamond\",count:$count}"

    /** The number `look` gives the first component whose line holds [text]. */
    fun index(look: String, text: String): Int =
        Regex("""^ {2}(\d+) .*${Regex.escape(text)}""", RegexOption.MULTILINE).find(look)?.groupValues?.get(1)?.toInt()
            ?: throw AssertionError("No component with '$text' in:\n$look")

    fun listing(name: String = "alice", type: String = "BIN", price: Double = 100.0, slot: Int = 0) =
        send(name, AuctionPackets.CreateAuctionRequest(type, price, 24, slot))

    /**
     * Sorted by id, so destructuring yields listings in creation order.
     */
    fun active() = PokeAuctions.auctionManager.getActiveAuctions().sortedBy { it.id }

    fun balance(name: String) = PokeAuctions.economy.getBalance(uuid(name))

    /** Gives the player dirt until only [free] inventory slots are left. */
    fun fill(name: String, free: Int = 0) {
        val inventory = Console.server.method_3760().method_14602(uuid(name))!!.method_31548().field_7547
        // Each give adds a full 64 stack, filling one slot at a time.
        while (inventory.count { it.method_7960() } > free) run("give $name {id:\"minecraft:dirt\",count:64}")
    }

    fun writeConfig(json: String) {
        Files.createDirectories(gameDir.resolve("config"))
        Files.writeString(gameDir.resolve("config/pokegold-auctions.json"), json)
    }

    /** Lets the given listings run out, then runs the task that the manager schedules every minute, on a thread of its own as the scheduler does. */
    @Suppress("UNCHECKED_CAST")
    fun expire(vararg ids: Long) = capture {
        val manager = PokeAuctions.auctionManager
        // This map is private. Setting expiresAt = 0 puts the listings in the past.
        val auctions = AuctionManager::class.java.getDeclaredField("activeAuctions").apply { isAccessible = true }.get(manager) as MutableMap<Long, Auction>
        ids.forEach { auctions[it] = auctions[it]!!.copy(expiresAt = 0) }
        // Takes the shortest-named method starting with loadAuctions$lambda; renaming that method
        // breaks this lookup.
        val task = AuctionManager::class.java.declaredMethods.filter { it.name.startsWith("loadAuctions\$lambda") }.minBy { it.name.length }
        // Invoked with a null receiver, so the method must be static. It runs on another thread,
        // which is then joined.
        thread { task.apply { isAccessible = true }.invoke(null, manager) }.join()
    }

    /** Stores an item for the player whose data no longer decodes. */
    fun brokenItem(name: String) = PokeAuctions.database.saveExpiredItem(uuid(name), name, "{count:1}", "Old Relic", 1, 0, "Expired - no bids")
}
