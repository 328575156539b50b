/*
 * Keeps an in-memory map of open auctions in step with the database and runs every listing through
 * its life: creation, bids, buyout, cancellation and settlement on expiry. Each state change reads
 * the auction fresh from the database, moves money through the economy, hands the item over or
 * stores it as an expired item, then writes the new status to both the database and the map. Bid
 * money is taken when a bid is placed and refunded when the bid is beaten or the listing ends
 * without that bidder winning. loadAuctions must run first, because it fills the map and starts
 * the once-a-minute expiry sweep that shutdown stops.
 */
package com.bralerex.auctions.data

import com.bralerex.auctions.PokeAuctions
import com.bralerex.auctions.util.ItemSerializer
import net.luckperms.api.LuckPermsProvider
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9279
import net.minecraft.class_9334
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AuctionManager {
    
    /**
     * Cache keyed by database id; each status change to SOLD, CANCELLED or EXPIRED removes the
     * entry, so lookups here see only listings not yet settled.
     */
    private val activeAuctions = ConcurrentHashMap<Long, Auction>()
    /**
     * One background thread that only triggers the expiry sweep; the sweep itself is posted to the
     * server thread.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    
    /**
     * Fills the cache from the database, then schedules the sweep with a one-minute initial delay,
     * so nothing expires through this path during the first minute after loading.
     */
    fun loadAuctions() {
        // Load active auctions from database
        val auctions = PokeAuctions.database.loadActiveAuctions()
        auctions.forEach { auction ->
            activeAuctions[auction.id] = auction
        }
        PokeAuctions.LOGGER.info("Loaded ${auctions.size} active auctions")
        
        // Check for expired auctions every minute
        scheduler.scheduleAtFixedRate({
            // The catch keeps an error from ending the fixed-rate schedule, since a periodic task
            // that throws is never run again; it covers only the hand-off, and errors inside the
            // sweep are caught per auction there.
            try {
                // Settle on the server thread, where players' inventories and messages are handled
                PokeAuctions.server.execute { checkExpiredAuctions() }
            } catch (e: Exception) {
                PokeAuctions.LOGGER.error("Error checking expired auctions", e)
            }
        }, 1, 1, TimeUnit.MINUTES)
    }
    
    fun getActiveAuctions(): List<Auction> {
        // An auction past its expiry time is hidden here even while its status is still ACTIVE,
        // which lasts until the next sweep settles it.
        return activeAuctions.values.filter { it.status == AuctionStatus.ACTIVE && !it.isExpired }
    }
    
    
    fun getAuctionsBySeller(sellerUuid: UUID): List<Auction> {
        // Unlike getActiveAuctions this does not check expiry, so a seller's expired but unsettled
        // listings are still returned.
        return activeAuctions.values.filter { 
            it.sellerUuid == sellerUuid && it.status == AuctionStatus.ACTIVE 
        }
    }
    
    fun getAuction(id: Long): Auction? {
        // Reads only the cache, so settled or unknown ids give null without asking the database.
        return activeAuctions[id]
    }

    /**
     * Returns the maximum number of auction listings allowed for a player.
     *
     * When LuckPerms is installed, the "ah.limit" meta value is used, e.g.:
     *
     *   In-game: /lp group vip meta set ah.limit 10
     *   In-game: /lp user <player> meta set ah.limit 20
     *
     * If LuckPerms is not installed, or the player has no valid "ah.limit" meta,
     * this returns the configured default (maxListingsPerPlayer).
     */
    fun getMaxListings(player: class_3222): Int {
        if (!PokeAuctions.hasLuckPerms) return PokeAuctions.config.maxListingsPerPlayer
        // A null from the query falls back to the configured default, e.g. meta "20" gives 20,
        // while "twenty" or no meta gives maxListingsPerPlayer.
        return queryLuckPermsAuctionLimit(player.method_5667()) ?: PokeAuctions.config.maxListingsPerPlayer
    }

    /**
     * Returns null for every failure: user not loaded, no ah.limit meta, a value that is not an
     * integer, or an exception, and the caller treats null as "use the default".
     */
    private fun queryLuckPermsAuctionLimit(playerUuid: UUID): Int? {
        return try {
            val luckPerms = LuckPermsProvider.get()
            val user = luckPerms.userManager.getUser(playerUuid) ?: run {
                // User object isn't loaded
                PokeAuctions.LOGGER.warn("[PokeAuctions] LuckPerms User object not loaded for $playerUuid")
                return null
            }

            // Meta is resolved with the user's own query options, so values inherited from groups
            // count as well as ones set on the user.
            val meta = user.cachedData.getMetaData(user.queryOptions)
            val rawValue = meta.getMetaValue("ah.limit") ?: return null

            // Any integer is accepted, including 0 or negatives, so such a limit makes every new
            // listing fail the count check.
            rawValue.toIntOrNull().also { parsed ->
                if (parsed == null) {
                    PokeAuctions.LOGGER.warn("[PokeAuctions] Invalid ah.limit meta value '$rawValue' for player $playerUuid — expected an integer")
                }
            }
        } catch (e: IllegalStateException) {
            // LuckPerms API isn't available
            PokeAuctions.LOGGER.debug("[PokeAuctions] LuckPerms API not available: ${e.message}")
            null
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("[PokeAuctions] Unexpected error querying LuckPerms", e)
            null
        }
    }

    
    /**
     * Steps run in a fixed order: limit, price range, listing fee, serialization, then save, so
     * the fee is only charged after the limit and price checks pass. buyoutPrice is stored as
     * given and is not checked against the price bounds.
     */
    fun createAuction(
        seller: class_3222,
        itemStack: class_1799,
        auctionType: AuctionType,
        startingPrice: Double,
        buyoutPrice: Double? = null,
        durationHours: Int? = null
    ): Result<Auction> {
        val config = PokeAuctions.config
        
        // Check if seller has reached their listing limit (respects LuckPerms meta)
        val maxListings = getMaxListings(seller)
        // The count comes from the database rather than the cache, so it includes listings not yet
        // loaded into memory.
        val activeListingCount = PokeAuctions.database.countActiveAuctionsBySeller(seller.method_5667())
        // With a limit of 5 and 5 active listings, 5 >= 5 blocks the sixth.
        if (activeListingCount >= maxListings) {
            seller.method_7353(
                class_2561.method_43470("You have reached your maximum auction limit of ")
                    .method_27692(class_124.field_1061)
                    .method_10852(class_2561.method_43470("$maxListings").method_27695(class_124.field_1054, class_124.field_1067))
                    .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1061)),
                false
            )
            // Only this failure also messages the seller directly; the other failures just return
            // their text for the caller to show.
            return Result.failure(Exception("You have reached your maximum auction limit of $maxListings."))
        }
        
        // Validate price range
        if (startingPrice < config.minPrice) {
            return Result.failure(Exception("Price must be at least ${config.currencySymbol}${config.minPrice}"))
        }
        if (startingPrice > config.maxPrice) {
            return Result.failure(Exception("Price cannot exceed ${config.currencySymbol}${config.maxPrice}"))
        }
        
        // Charge listing fee if configured
        if (config.listingFeePercent > 0) {
            // The fee is a percentage of the starting price, e.g. 200 at 5 percent costs 10.
            val listingFee = startingPrice * (config.listingFeePercent / 100.0)
            // A failed withdrawal stops creation before anything is saved.
            if (!PokeAuctions.economy.withdraw(seller.method_5667(), listingFee)) {
                return Result.failure(Exception("You don't have enough ${config.currencyName} to pay the listing fee (${config.currencySymbol}${listingFee})"))
            }
        }
        
        // Serialize item
        val registryManager = seller.method_56673()
        val itemNbt = ItemSerializer.serialize(itemStack, registryManager)
        // The item's string form is kept for searching and for the Pokemon check below; the
        // display name is flattened to plain text.
        val itemId = itemStack.method_7909().toString()
        val itemName = itemStack.method_7964().string
        
        // Extract Pokemon metadata if this is a Pokemon
        var pokemonSpecies: String? = null
        var pokemonLevel: Int? = null
        var pokemonShiny = false
        var pokemonNature: String? = null
        var pokemonAbility: String? = null
        
        // Pokemon data is read only when Cobblemon is present and the item id contains "pokemon";
        // any other item leaves these fields null and shiny false.
        if (PokeAuctions.hasCobblemon && itemId.contains("pokemon")) {
            val pokemonInfo = extractPokemonInfo(itemStack)
            pokemonSpecies = pokemonInfo["species"]
            // Missing keys stay null, a non-numeric level becomes null, and shiny is true only for
            // the exact string "true".
            pokemonLevel = pokemonInfo["level"]?.toIntOrNull()
            pokemonShiny = pokemonInfo["shiny"] == "true"
            pokemonNature = pokemonInfo["nature"]
            pokemonAbility = pokemonInfo["ability"]
        }
        
        // Calculate expiration
        val actualDuration = durationHours ?: config.auctionDurationHours
        // Hours times 3600 is Int arithmetic and the 1000L makes the result Long, e.g. 24 hours
        // gives 86,400,000 ms after now.
        val expiresAt = System.currentTimeMillis() + (actualDuration * 60 * 60 * 1000L)
        
        // Create auction
        val auction = Auction(
            id = 0, // Will be set by database
            sellerUuid = seller.method_5667(),
            sellerName = seller.method_5477().string,
            itemStackNbt = itemNbt,
            itemId = itemId,
            itemName = itemName,
            itemCount = itemStack.method_7947(),
            auctionType = auctionType,
            startingPrice = startingPrice,
            buyoutPrice = buyoutPrice,
            expiresAt = expiresAt,
            pokemonSpecies = pokemonSpecies,
            pokemonLevel = pokemonLevel,
            pokemonShiny = pokemonShiny,
            pokemonNature = pokemonNature,
            pokemonAbility = pokemonAbility
        )
        
        // Save to database
        val auctionId = PokeAuctions.database.saveAuction(auction)
        // The placeholder id 0 is replaced by the id the database assigns before the auction is
        // cached.
        val savedAuction = auction.copy(id = auctionId)
        activeAuctions[auctionId] = savedAuction
        
        return Result.success(savedAuction)
    }
    
    /**
     * Synchronized on this manager, so bids, buyouts and expiry settlement never overlap with each
     * other; cancelAuction is not synchronized.
     */
    @Synchronized
    fun placeBid(auction: Auction, bidder: class_3222, bidAmount: Double): Result<Unit> {
        // Re-fetch auction from database to get current state
        val currentAuction = PokeAuctions.database.getAuctionById(auction.id)
            ?: return Result.failure(Exception("Auction no longer exists"))
        
        // Validate auction state with fresh data from database
        if (currentAuction.status != AuctionStatus.ACTIVE) {
            return Result.failure(Exception("This auction is no longer active"))
        }
        // BIN listings can only be bought through buyout.
        if (currentAuction.auctionType != AuctionType.BID) {
            return Result.failure(Exception("This is not a bidding auction"))
        }
        if (currentAuction.sellerUuid == bidder.method_5667()) {
            return Result.failure(Exception("You cannot bid on your own auction"))
        }
        if (currentAuction.isExpired) {
            return Result.failure(Exception("This auction has expired"))
        }
        
        // Validate bid amount with current data
        val minNextBid = currentAuction.minNextBid
        // The threshold comes from the database copy, so a bid checked against a stale view passed
        // in by the caller can still be rejected here.
        if (bidAmount < minNextBid) {
            return Result.failure(Exception("Minimum bid is ${PokeAuctions.config.currencySymbol}$minNextBid"))
        }
        
        // Check if bidder has enough money
        if (!PokeAuctions.economy.withdraw(bidder.method_5667(), bidAmount)) {
            return Result.failure(Exception("You don't have enough ${PokeAuctions.config.currencyName}"))
        }
        
        // Refund previous bidder - they were reserved when they bid
        if (currentAuction.currentBidderUuid != null && currentAuction.currentBid > 0.0) {
            // The new bid is withdrawn before the old one is refunded, so the auction holds only
            // the highest bid. Example: A holds 100, B bids 120; B pays 120 and A gets 100 back. A
            // bidder raising their own bid pays the new amount and gets the old one back.
            PokeAuctions.economy.deposit(currentAuction.currentBidderUuid!!, currentAuction.currentBid)
            
            // Notify previous bidder if online
            val previousBidder = PokeAuctions.server.method_3760().method_14602(currentAuction.currentBidderUuid)
            // The refund does not depend on this lookup; only the message is skipped when the
            // player is offline.
            previousBidder?.method_7353(
                class_2561.method_43470("You were outbid on ${currentAuction.itemName}! Your ${PokeAuctions.config.currencySymbol}${currentAuction.currentBid} has been refunded.")
                    .method_27692(class_124.field_1054),
                false
            )
        }
        
        // Create bid
        val bid = Bid(
            bidderUuid = bidder.method_5667(),
            bidderName = bidder.method_5477().string,
            amount = bidAmount
        )
        
        // Update auction with fresh data from database
        currentAuction.bids.add(bid)
        // The new bid is added to the fetched auction's list before the copy, and the copy carries
        // the new leader and amount.
        val updatedAuction = currentAuction.copy(
            currentBid = bidAmount,
            currentBidderUuid = bidder.method_5667(),
            currentBidderName = bidder.method_5477().string
        )
        // Preserve bid history from the fresh auction
        
        activeAuctions[currentAuction.id] = updatedAuction
        // Cache and database both receive the same updated object, keeping the two in step for
        // later lookups.
        PokeAuctions.database.updateAuction(updatedAuction)
        
        return Result.success(Unit)
    }
    
    /**
     * Synchronized with placeBid and expiry settlement, so a buyout cannot interleave with a bid
     * on the same manager.
     */
    @Synchronized
    fun buyout(auction: Auction, buyer: class_3222): Result<Unit> {
        // Re-fetch auction from database to get current state
        val currentAuction = PokeAuctions.database.getAuctionById(auction.id)
            ?: return Result.failure(Exception("Auction no longer exists"))
        
        // Validate auction state with fresh data from database
        if (currentAuction.status != AuctionStatus.ACTIVE) {
            return Result.failure(Exception("This auction is no longer active"))
        }
        if (currentAuction.sellerUuid == buyer.method_5667()) {
            return Result.failure(Exception("You cannot buy your own auction"))
        }
        if (currentAuction.isExpired) {
            return Result.failure(Exception("This auction has expired"))
        }
        
        // Determine price with current data
        val price = when (currentAuction.auctionType) {
            // A BIN listing sells at its starting price; a BID listing needs a buyout price, or
            // the buyout fails before any money moves.
            AuctionType.BIN -> currentAuction.startingPrice
            AuctionType.BID -> currentAuction.buyoutPrice ?: return Result.failure(Exception("This auction does not have a buyout price"))
        }
        
        // Check if buyer has enough money
        if (!PokeAuctions.economy.withdraw(buyer.method_5667(), price)) {
            return Result.failure(Exception("You don't have enough ${PokeAuctions.config.currencyName}"))
        }
        
        // Refund previous bidder if this was a BID auction - they were reserved when they bid
        if (currentAuction.currentBidderUuid != null && currentAuction.currentBid > 0.0) {
            // Any standing bid on a BID listing is refunded in full, since its money was withdrawn
            // when it was placed.
            PokeAuctions.economy.deposit(currentAuction.currentBidderUuid!!, currentAuction.currentBid)
            val previousBidder = PokeAuctions.server.method_3760().method_14602(currentAuction.currentBidderUuid)
            previousBidder?.method_7353(
                class_2561.method_43470("${currentAuction.itemName} was bought out. Your ${PokeAuctions.config.currencySymbol}${currentAuction.currentBid} has been refunded.")
                    .method_27692(class_124.field_1054),
                false
            )
        }
        
        // Calculate tax
        val taxAmount = price * (PokeAuctions.config.saleTaxPercent / 100.0)
        // Tax is kept back from the seller's share, e.g. a price of 1000 at 5 percent pays the
        // seller 950.
        val sellerAmount = price - taxAmount
        
        // Transfer money
        PokeAuctions.economy.deposit(currentAuction.sellerUuid, sellerAmount)
        
        // Give item to buyer
        val registryManager = buyer.method_56673()
        val itemStack = ItemSerializer.deserialize(currentAuction.itemStackNbt, registryManager)
        
        // Try to add to inventory, or store in expired items if full
        if (buyer.method_31548().method_7376() != -1) {
            // If the free-slot check returns -1 the inventory counts as full, and the stored
            // serialized item is saved for the buyer to claim rather than given now.
            buyer.method_31548().method_7394(itemStack)
        } else {
            // Store in expired items database with itemStackNbt
            PokeAuctions.database.saveExpiredItem(
                playerUuid = buyer.method_5667(),
                playerName = buyer.method_5477().string,
                itemStackNbt = currentAuction.itemStackNbt,
                itemName = currentAuction.itemName,
                itemCount = currentAuction.itemCount,
                auctionId = currentAuction.id,
                reason = "Purchased - inventory full"
            )
        }
        
        // Notify seller if online
        val sellerPlayer = PokeAuctions.server.method_3760().method_14602(currentAuction.sellerUuid)
        sellerPlayer?.method_7353(
            class_2561.method_43470("${currentAuction.itemName} sold to ${buyer.method_5477().string} for ${PokeAuctions.config.currencySymbol}$price!")
                .method_27692(class_124.field_1060),
            false
        )
        
        // Mark auction as sold - update using fresh auction from database
        val updatedAuction = currentAuction.copy(status = AuctionStatus.SOLD)
        // Removed from the cache first and then saved as SOLD, so getAuction returns null from
        // here on.
        activeAuctions.remove(currentAuction.id)
        PokeAuctions.database.updateAuction(updatedAuction)
        
        return Result.success(Unit)
    }
    
    /**
     * Any standing bid is refunded, the listing is marked CANCELLED, and the item is rebuilt and
     * returned; putting it into the seller's inventory is left to the caller.
     */
    fun cancelAuction(auction: Auction, player: class_3222): Result<class_1799> {
        // Re-fetch auction from database to get current state
        val currentAuction = PokeAuctions.database.getAuctionById(auction.id)
            ?: return Result.failure(Exception("Auction no longer exists"))
        
        if (currentAuction.status != AuctionStatus.ACTIVE) {
            return Result.failure(Exception("This auction has already been sold or cancelled"))
        }
        // Expiry is not checked, so a seller may cancel a listing that has expired but not yet
        // been settled.
        if (currentAuction.sellerUuid != player.method_5667()) {
            return Result.failure(Exception("You can only cancel your own auctions"))
        }
        
        // Refund current bidder if this is a BID auction - they were reserved when they bid
        if (currentAuction.currentBidderUuid != null && currentAuction.currentBid > 0.0) {
            // The bidder gets back exactly the amount withdrawn when the bid was placed.
            PokeAuctions.economy.deposit(currentAuction.currentBidderUuid!!, currentAuction.currentBid)
            
            // Notify the bidder if online
            val bidder = PokeAuctions.server.method_3760().method_14602(currentAuction.currentBidderUuid)
            bidder?.method_7353(
                class_2561.method_43470("${currentAuction.itemName} auction was cancelled. Your ${PokeAuctions.config.currencySymbol}${currentAuction.currentBid} has been refunded.")
                    .method_27692(class_124.field_1054),
                false
            )
        }
        
        // Mark auction as cancelled - with fresh data
        val updatedAuction = currentAuction.copy(status = AuctionStatus.CANCELLED)
        // The status is saved before the item is rebuilt, so the listing is already closed by the
        // time the stack is handed back.
        activeAuctions.remove(currentAuction.id)
        PokeAuctions.database.updateAuction(updatedAuction)
        
        // Give item back to seller
        val registryManager = player.method_56673()
        val itemStack = ItemSerializer.deserialize(currentAuction.itemStackNbt, registryManager)
        
        // No listing fee is refunded on cancellation.
        return Result.success(itemStack)
    }
    
    /**
     * Runs on the server thread; filtering makes a snapshot list, so removals during settlement do
     * not disturb the loop.
     */
    private fun checkExpiredAuctions() {
        val expiredAuctions = activeAuctions.values.filter { it.isExpired }
        
        expiredAuctions.forEach { auction ->
            try {
                // Each auction is caught on its own, so one failure is logged and the rest are
                // still settled.
                processExpiredAuction(auction)
            } catch (e: Exception) {
                PokeAuctions.LOGGER.error("Error processing expired auction ${auction.id}", e)
            }
        }
    }
    
    /**
     * Works from the database copy, not the cached one, and returns at once if the listing is no
     * longer ACTIVE.
     */
    @Synchronized
    private fun processExpiredAuction(expired: Auction) {
        // Re-fetch auction from database; skip it if a buyout or cancel already settled it
        val auction = PokeAuctions.database.getAuctionById(expired.id)?.takeIf { it.status == AuctionStatus.ACTIVE } ?: return
        // Only a BID listing with a recorded bidder and a positive bid has a winner; every BIN
        // listing and every BID listing without bids takes the other branch.
        if (auction.auctionType == AuctionType.BID && auction.currentBidderUuid != null && auction.currentBid > 0.0) {
            // Bidding auction with a winner
            val taxAmount = auction.currentBid * (PokeAuctions.config.saleTaxPercent / 100.0)
            // The winner already paid when bidding, so only the seller's share is deposited, e.g.
            // a winning bid of 300 at 10 percent tax gives the seller 270.
            val sellerAmount = auction.currentBid - taxAmount
            
            // Transfer money to seller
            PokeAuctions.economy.deposit(auction.sellerUuid, sellerAmount)
            
            // Try to give item to winner if online
            val winner = PokeAuctions.server.method_3760().method_14602(auction.currentBidderUuid)
            // The winner gets the item directly only when online with a free slot; otherwise it is
            // saved under "Won auction" for claiming later.
            if (winner != null && winner.method_31548().method_7376() != -1) {
                val registryManager = winner.method_56673()
                val itemStack = ItemSerializer.deserialize(auction.itemStackNbt, registryManager)
                winner.method_31548().method_7394(itemStack)
                
                winner.method_7353(
                    class_2561.method_43470("You won ${auction.itemName} for ${PokeAuctions.config.currencySymbol}${auction.currentBid}!")
                        .method_27692(class_124.field_1060),
                    false
                )
            } else {
                // Store item in expired items table for winner to claim with itemStackNbt
                PokeAuctions.database.saveExpiredItem(
                    playerUuid = auction.currentBidderUuid!!,
                    playerName = auction.currentBidderName ?: "Unknown",
                    itemStackNbt = auction.itemStackNbt,
                    itemName = auction.itemName,
                    itemCount = auction.itemCount,
                    auctionId = auction.id,
                    reason = "Won auction"
                )
            }
            
            // Notify seller
            val seller = PokeAuctions.server.method_3760().method_14602(auction.sellerUuid)
            seller?.method_7353(
                class_2561.method_43470("Your auction for ${auction.itemName} ended! ${auction.currentBidderName} won with ${PokeAuctions.config.currencySymbol}${auction.currentBid}")
                    .method_27692(class_124.field_1060),
                false
            )
            
            // Mark as sold
            val updatedAuction = auction.copy(status = AuctionStatus.SOLD)
            // Removed from the cache and saved as SOLD so the next sweep does not settle it twice.
            activeAuctions.remove(auction.id)
            PokeAuctions.database.updateAuction(updatedAuction)
            
        } else {
            // Auction expired with no bids
            val seller = PokeAuctions.server.method_3760().method_14602(auction.sellerUuid)
            // The same online and free-slot rule decides whether the seller gets the item back now
            // or it is saved under "Expired - no bids".
            if (seller != null && seller.method_31548().method_7376() != -1) {
                // Return item to seller
                val registryManager = seller.method_56673()
                val itemStack = ItemSerializer.deserialize(auction.itemStackNbt, registryManager)
                seller.method_31548().method_7394(itemStack)
                
                seller.method_7353(
                    class_2561.method_43470("Your auction for ${auction.itemName} expired with no buyers. Item returned.")
                        .method_27692(class_124.field_1054),
                    false
                )
            } else {
                // Store in expired items for claiming
                PokeAuctions.database.saveExpiredItem(
                    playerUuid = auction.sellerUuid,
                    playerName = auction.sellerName,
                    itemStackNbt = auction.itemStackNbt,
                    itemName = auction.itemName,
                    itemCount = auction.itemCount,
                    auctionId = auction.id,
                    reason = "Expired - no bids"
                )
            }
            
            // Mark as expired
            val updatedAuction = auction.copy(status = AuctionStatus.EXPIRED)
            // EXPIRED rather than SOLD marks that no sale happened; no money moves in this branch.
            activeAuctions.remove(auction.id)
            PokeAuctions.database.updateAuction(updatedAuction)
        }
    }
    
    /**
     * Reads the custom data component and, within it, the PTI_NBT compound; the keys filled here
     * are the ones createAuction reads.
     */
    private fun extractPokemonInfo(itemStack: class_1799): Map<String, String> {
        val info = mutableMapOf<String, String>()
        
        try {
            // Try to extract Pokemon data from the item's custom data component
            val customData: class_9279? = itemStack.method_57824(class_9334.field_49628)
            if (customData != null) {
                val nbt = customData.method_57461()
                val ptiNbt = nbt.method_10562("PTI_NBT")
                if (!ptiNbt.method_33133()) {
                    // The "cobblemon:" prefix is stripped so species and nature are stored as bare
                    // names.
                    info["species"] = ptiNbt.method_10558("Species").replace("cobblemon:", "")
                    info["level"] = ptiNbt.method_10550("Level").toString()
                    info["shiny"] = ptiNbt.method_10577("Shiny").toString()
                    info["nature"] = ptiNbt.method_10558("Nature").replace("cobblemon:", "")
                    
                    // Get ability
                    val abilityNbt = ptiNbt.method_10562("Ability")
                    // Ability is read from its own nested compound inside PTI_NBT.
                    info["ability"] = abilityNbt.method_10558("AbilityName")
                }
            }
        } catch (e: Exception) {
            // An exception is only logged at debug level, so the listing is still created with
            // whatever fields were read before the error.
            PokeAuctions.LOGGER.debug("Could not extract Pokemon info: ${e.message}")
        }
        
        // An empty map means no Pokemon fields are stored for the listing.
        return info
    }
    
    fun shutdown() {
        // Stops future sweeps only; a sweep already posted to the server thread still runs.
        scheduler.shutdown()
    }
}
