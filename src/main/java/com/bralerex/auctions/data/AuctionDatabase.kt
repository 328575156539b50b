/*
 * Keeps auctions and each player's unclaimed items in the SQLite file pokegold-auctions.db in the
 * config directory, through one shared JDBC connection. initialize must run first, because it
 * opens the connection and creates both tables if they are absent, and every method except close
 * uses the connection directly. All public methods are @Synchronized on the instance, so calls
 * from different threads run one at a time over that connection. Auctions round-trip through
 * saveAuction and readAuction, with the bid list stored as a Gson JSON string, while updateAuction
 * writes back only the bidding and status columns.
 */
package com.bralerex.auctions.data

import com.bralerex.auctions.PokeAuctions
import com.google.gson.Gson
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Types
import java.util.UUID

/** SQLite storage for auctions and unclaimed (expired) items. */
class AuctionDatabase {

    /**
     * Any query before initialize throws UninitializedPropertyAccessException; close checks
     * isInitialized so that it can run even when initialize never did.
     */
    private lateinit var connection: Connection
    /**
     * One Gson instance serves the bids column in both directions.
     */
    private val gson = Gson()

    @Synchronized
    fun initialize() {
        val configDir = FabricLoader.getInstance().configDir
        // The directory is created first so that the database file can be created inside it.
        Files.createDirectories(configDir)
        connection = DriverManager.getConnection("jdbc:sqlite:" + configDir.resolve("pokegold-auctions.db"))
        // IF NOT EXISTS leaves existing tables and rows untouched on later starts; it also leaves
        // unchanged a table whose columns differ from this definition.
        connection.createStatement().use { st ->
            st.executeUpdate(
                """
                CREATE TABLE IF NOT EXISTS auctions (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    seller_uuid TEXT NOT NULL,
                    seller_name TEXT NOT NULL,
                    item_nbt TEXT NOT NULL,
                    item_id TEXT NOT NULL,
                    item_name TEXT NOT NULL,
                    item_count INTEGER NOT NULL,
                    auction_type TEXT NOT NULL,
                    starting_price REAL NOT NULL,
                    buyout_price REAL,
                    current_bid REAL NOT NULL DEFAULT 0,
                    current_bidder_uuid TEXT,
                    current_bidder_name TEXT,
                    bids TEXT NOT NULL DEFAULT '[]',
                    created_at INTEGER NOT NULL,
                    expires_at INTEGER NOT NULL,
                    status TEXT NOT NULL,
                    pokemon_species TEXT,
                    pokemon_level INTEGER,
                    pokemon_shiny INTEGER NOT NULL DEFAULT 0,
                    pokemon_nature TEXT,
                    pokemon_ability TEXT
                )
                """.trimIndent()
            )
            // expired_items keeps the source auction_id and a reason text, and a row stays until
            // deleteExpiredItem removes it.
            st.executeUpdate(
                """
                CREATE TABLE IF NOT EXISTS expired_items (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    player_uuid TEXT NOT NULL,
                    player_name TEXT NOT NULL,
                    item_nbt TEXT NOT NULL,
                    item_name TEXT NOT NULL,
                    item_count INTEGER NOT NULL,
                    auction_id INTEGER NOT NULL,
                    reason TEXT NOT NULL,
                    created_at INTEGER NOT NULL
                )
                """.trimIndent()
            )
        }
        PokeAuctions.LOGGER.info("Auction database initialized")
    }

    @Synchronized
    fun close() {
        // Does nothing when the connection was never opened or is already closed, so repeated
        // calls are harmless.
        if (::connection.isInitialized && !connection.isClosed) {
            connection.close()
        }
    }

    /**
     * Returns only rows whose status is ACTIVE. With no ORDER BY, the row order is whatever SQLite
     * returns.
     */
    @Synchronized
    fun loadActiveAuctions(): List<Auction> {
        val auctions = mutableListOf<Auction>()
        connection.prepareStatement("SELECT * FROM auctions WHERE status = ?").use { ps ->
            ps.setString(1, AuctionStatus.ACTIVE.name)
            ps.executeQuery().use { rs ->
                while (rs.next()) {
                    auctions.add(readAuction(rs))
                }
            }
        }
        return auctions
    }

    /**
     * COUNT(*) always yields one row, so the else 0 branch only covers an empty result set.
     */
    @Synchronized
    fun countActiveAuctionsBySeller(sellerUuid: UUID): Int {
        return connection.prepareStatement("SELECT COUNT(*) FROM auctions WHERE seller_uuid = ? AND status = ?").use { ps ->
            ps.setString(1, sellerUuid.toString())
            ps.setString(2, AuctionStatus.ACTIVE.name)
            ps.executeQuery().use { rs -> if (rs.next()) rs.getInt(1) else 0 }
        }
    }

    /**
     * Inserts a new row and ignores auction.id, returning the id that SQLite generated.
     */
    @Synchronized
    fun saveAuction(auction: Auction): Long {
        val sql = """
            INSERT INTO auctions (seller_uuid, seller_name, item_nbt, item_id, item_name, item_count, auction_type,
                starting_price, buyout_price, current_bid, current_bidder_uuid, current_bidder_name, bids,
                created_at, expires_at, status, pokemon_species, pokemon_level, pokemon_shiny, pokemon_nature, pokemon_ability)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimIndent()
        connection.prepareStatement(sql).use { ps ->
            ps.setString(1, auction.sellerUuid.toString())
            ps.setString(2, auction.sellerName)
            ps.setString(3, auction.itemStackNbt)
            ps.setString(4, auction.itemId)
            ps.setString(5, auction.itemName)
            ps.setInt(6, auction.itemCount)
            ps.setString(7, auction.auctionType.name)
            ps.setDouble(8, auction.startingPrice)
            // A null buyoutPrice is stored as SQL NULL, which readAuction maps back to null rather
            // than 0.0.
            if (auction.buyoutPrice != null) ps.setDouble(9, auction.buyoutPrice) else ps.setNull(9, Types.REAL)
            ps.setDouble(10, auction.currentBid)
            // A null bidder UUID or name is stored as NULL while an auction has no bids.
            ps.setString(11, auction.currentBidderUuid?.toString())
            ps.setString(12, auction.currentBidderName)
            ps.setString(13, gson.toJson(auction.bids))
            ps.setLong(14, auction.createdAt)
            ps.setLong(15, auction.expiresAt)
            ps.setString(16, auction.status.name)
            ps.setString(17, auction.pokemonSpecies)
            // The same null handling applies to pokemonLevel, using an INTEGER NULL.
            if (auction.pokemonLevel != null) ps.setInt(18, auction.pokemonLevel) else ps.setNull(18, Types.INTEGER)
            // The Boolean is stored as 1 or 0, and readAuction treats any nonzero value as true.
            ps.setInt(19, if (auction.pokemonShiny) 1 else 0)
            ps.setString(20, auction.pokemonNature)
            ps.setString(21, auction.pokemonAbility)
            ps.executeUpdate()
        }
        // last_insert_rowid is tracked per connection. Because this method is synchronized and
        // every write in this class goes through the one connection, it returns the row inserted
        // just above.
        return connection.createStatement().use { st ->
            st.executeQuery("SELECT last_insert_rowid()").use { rs ->
                rs.next()
                rs.getLong(1)
            }
        }
    }

    /**
     * Returns null for an unknown id; a found row is returned whatever its status, not only
     * ACTIVE.
     */
    @Synchronized
    fun getAuctionById(id: Long): Auction? {
        return connection.prepareStatement("SELECT * FROM auctions WHERE id = ?").use { ps ->
            ps.setLong(1, id)
            ps.executeQuery().use { rs -> if (rs.next()) readAuction(rs) else null }
        }
    }

    /**
     * Writes only current_bid, the bidder columns, status and bids; this class never updates
     * price, expiry or item columns after the insert. An id with no row updates nothing and raises
     * no error.
     */
    @Synchronized
    fun updateAuction(auction: Auction) {
        val sql = "UPDATE auctions SET current_bid = ?, current_bidder_uuid = ?, current_bidder_name = ?, status = ?, bids = ? WHERE id = ?"
        connection.prepareStatement(sql).use { ps ->
            ps.setDouble(1, auction.currentBid)
            ps.setString(2, auction.currentBidderUuid?.toString())
            ps.setString(3, auction.currentBidderName)
            ps.setString(4, auction.status.name)
            ps.setString(5, gson.toJson(auction.bids))
            ps.setLong(6, auction.id)
            ps.executeUpdate()
        }
    }

    /**
     * auction_id has no uniqueness constraint, so each call adds a new row.
     */
    @Synchronized
    fun saveExpiredItem(
        playerUuid: UUID,
        playerName: String,
        itemStackNbt: String,
        itemName: String,
        itemCount: Int,
        auctionId: Long,
        reason: String
    ) {
        val sql = """
            INSERT INTO expired_items (player_uuid, player_name, item_nbt, item_name, item_count, auction_id, reason, created_at)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimIndent()
        connection.prepareStatement(sql).use { ps ->
            ps.setString(1, playerUuid.toString())
            ps.setString(2, playerName)
            ps.setString(3, itemStackNbt)
            ps.setString(4, itemName)
            ps.setInt(5, itemCount)
            ps.setLong(6, auctionId)
            ps.setString(7, reason)
            // created_at is taken from the current clock in milliseconds here rather than passed
            // in.
            ps.setLong(8, System.currentTimeMillis())
            ps.executeUpdate()
        }
    }

    /**
     * ORDER BY id returns rows in insertion order, so claimExpired claims the oldest first; a
     * player with no rows gets an empty list.
     */
    @Synchronized
    fun loadExpiredItems(playerUuid: UUID): List<ExpiredItem> {
        val items = mutableListOf<ExpiredItem>()
        connection.prepareStatement("SELECT * FROM expired_items WHERE player_uuid = ? ORDER BY id").use { ps ->
            ps.setString(1, playerUuid.toString())
            ps.executeQuery().use { rs ->
                while (rs.next()) {
                    items.add(
                        ExpiredItem(
                            id = rs.getLong("id"),
                            playerUuid = UUID.fromString(rs.getString("player_uuid")),
                            playerName = rs.getString("player_name"),
                            itemNbt = rs.getString("item_nbt"),
                            itemName = rs.getString("item_name"),
                            itemCount = rs.getInt("item_count"),
                            reason = rs.getString("reason"),
                            createdAt = rs.getLong("created_at")
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * Deleting an id that is already gone affects zero rows without an error.
     */
    @Synchronized
    fun deleteExpiredItem(id: Long) {
        connection.prepareStatement("DELETE FROM expired_items WHERE id = ?").use { ps ->
            ps.setLong(1, id)
            ps.executeUpdate()
        }
    }

    /**
     * Maps the current row to an Auction. valueOf throws IllegalArgumentException when
     * auction_type or status holds a name that is not in its enum.
     */
    private fun readAuction(rs: ResultSet): Auction {
        val bidsJson = rs.getString("bids")
        // NULL or empty bids text becomes an empty mutable list without reaching Gson.
        val bids = if (bidsJson.isNullOrEmpty()) mutableListOf()
            else gson.fromJson(bidsJson, Array<Bid>::class.java).toMutableList()
        // Nullable numeric columns are read with getObject because getDouble would return 0.0 for
        // a NULL buyout_price, and getInt would return 0 for a NULL pokemon_level.
        return Auction(
            id = rs.getLong("id"),
            sellerUuid = UUID.fromString(rs.getString("seller_uuid")),
            sellerName = rs.getString("seller_name"),
            itemStackNbt = rs.getString("item_nbt"),
            itemId = rs.getString("item_id"),
            itemName = rs.getString("item_name"),
            itemCount = rs.getInt("item_count"),
            auctionType = AuctionType.valueOf(rs.getString("auction_type")),
            startingPrice = rs.getDouble("starting_price"),
            buyoutPrice = (rs.getObject("buyout_price") as? Number)?.toDouble(),
            currentBid = rs.getDouble("current_bid"),
            currentBidderUuid = rs.getString("current_bidder_uuid")?.let { UUID.fromString(it) },
            currentBidderName = rs.getString("current_bidder_name"),
            bids = bids,
            createdAt = rs.getLong("created_at"),
            expiresAt = rs.getLong("expires_at"),
            status = AuctionStatus.valueOf(rs.getString("status")),
            pokemonSpecies = rs.getString("pokemon_species"),
            pokemonLevel = (rs.getObject("pokemon_level") as? Number)?.toInt(),
            pokemonShiny = rs.getInt("pokemon_shiny") != 0,
            pokemonNature = rs.getString("pokemon_nature"),
            pokemonAbility = rs.getString("pokemon_ability")
        )
    }
}
