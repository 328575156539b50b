/*
 * Wires the auction mod into the server lifecycle. At mod initialization it registers server
 * networking, records which optional mods are loaded, loads the config and registers commands. The
 * database, auction manager and economy handler are created only once the server has started. On
 * stop, the manager is shut down before the database is closed. All shared values sit in the
 * companion object, so other code reads them statically.
 */
package com.bralerex.auctions

import com.bralerex.auctions.command.AuctionCommands
import com.bralerex.auctions.config.AuctionConfig
import com.bralerex.auctions.data.AuctionDatabase
import com.bralerex.auctions.data.AuctionManager
import com.bralerex.auctions.economy.EconomyHandler
import com.bralerex.auctions.network.AuctionNetworking
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

class PokeAuctions : ModInitializer {

    companion object {
        val LOGGER = LoggerFactory.getLogger("pokegold-auctions")

        /**
         * These lateinit properties stay unset until their assignment runs: config in
         * onInitialize, the rest in the SERVER_STARTED handler. Reading one earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var server: MinecraftServer
        lateinit var config: AuctionConfig
        lateinit var database: AuctionDatabase
        lateinit var auctionManager: AuctionManager
        lateinit var economy: EconomyHandler

        /**
         * Each flag stays false until onInitialize asks the loader whether that mod id is present.
         */
        var hasCobblemon: Boolean = false
        var hasUltraEconomy: Boolean = false
        var hasImpactor: Boolean = false
        var hasLuckPerms: Boolean = false

        const val MOD_ID = "pokegold-auctions"
    }

    override fun onInitialize() {
        LOGGER.info("PokeGold Auctions initializing...")

        AuctionNetworking.registerServer()

        hasCobblemon = FabricLoader.getInstance().isModLoaded("cobblemon")
        hasUltraEconomy = FabricLoader.getInstance().isModLoaded("ultraeconomy")
        hasImpactor = FabricLoader.getInstance().isModLoaded("impactor")
        hasLuckPerms = FabricLoader.getInstance().isModLoaded("luckperms")

        LOGGER.info("Cobblemon detected: $hasCobblemon")
        LOGGER.info("UltraEconomy detected: $hasUltraEconomy")
        LOGGER.info("Impactor detected: $hasImpactor")
        LOGGER.info("LuckPerms detected: $hasLuckPerms")

        config = AuctionConfig.load()

        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            AuctionCommands.register(dispatcher)
        }

        ServerLifecycleEvents.SERVER_STARTED.register { serverInstance ->
            server = serverInstance

            // The database is initialized before the manager loads auctions, and the economy
            // handler is created last.
            database = AuctionDatabase()
            database.initialize()

            auctionManager = AuctionManager()
            auctionManager.loadAuctions()

            economy = EconomyHandler.create()

            LOGGER.info("PokeGold Auctions started!")
        }

        ServerLifecycleEvents.SERVER_STOPPING.register {
            // The manager's shutdown runs while the database is still open; closing the database
            // happens afterwards.
            auctionManager.shutdown()
            database.close()
            LOGGER.info("PokeGold Auctions stopped!")
        }
    }
}
