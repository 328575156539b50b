/*
 * Holds the mod settings as an immutable data class whose defaults also serve as the first-run
 * file. load reads pokegold-auctions.json from the config directory when the file exists.
 * Otherwise it creates the directory, writes the defaults pretty-printed and returns them.
 */
package com.bralerex.auctions.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files

/** Mod settings, loaded from and saved to pokegold-auctions.json in the config directory. */
data class AuctionConfig(
    val maxListingsPerPlayer: Int = 10,
    val minPrice: Double = 1.0,
    val maxPrice: Double = 1000000.0,
    val currencySymbol: String = "\$",
    val currencyName: String = "coins",
    val listingFeePercent: Double = 0.0,
    val auctionDurationHours: Int = 24,
    val saleTaxPercent: Double = 5.0,
    val currencyId: String = "dollars"
) {
    companion object {
        fun load(): AuctionConfig {
            val file = FabricLoader.getInstance().configDir.resolve("pokegold-auctions.json")
            if (Files.exists(file)) {
                // Keys missing from the file keep their constructor defaults, and a null result
                // from Gson, such as for an empty file, falls back to a full default config.
                return Files.newBufferedReader(file).use { Gson().fromJson(it, AuctionConfig::class.java) }
                    ?: AuctionConfig()
            }
            val config = AuctionConfig()
            Files.createDirectories(file.parent)
            Files.writeString(file, GsonBuilder().setPrettyPrinting().create().toJson(config))
            return config
        }
    }
}
