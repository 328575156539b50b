/*
 * Converts an item stack to text through the field_24671 codec and back; both directions build
 * their ops from the registry manager. Neither method throws: failures are logged and give "{}" or
 * class_1799.field_8037 instead.
 */
package com.bralerex.auctions.util

import com.bralerex.auctions.PokeAuctions
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2509
import net.minecraft.class_2522
import net.minecraft.class_5455

object ItemSerializer {

    fun serialize(itemStack: class_1799, registryManager: class_5455): String {
        return try {
            val ops = registryManager.method_57093(class_2509.field_11560)
            // A failed encode that throws nothing falls back to an empty class_2487 rather than
            // reaching the catch.
            val nbt = class_1799.field_24671.encodeStart(ops, itemStack)
                .result()
                .orElse(class_2487())
            nbt.toString()
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to serialize item", e)
            "{}"
        }
    }

    fun deserialize(nbtString: String, registryManager: class_5455): class_1799 {
        return try {
            val nbt = class_2522.method_10718(nbtString)
            val ops = registryManager.method_57093(class_2509.field_11560)
            class_1799.field_24671.decode(ops, nbt)
                .result()
                .map { it.first }
                .orElse(class_1799.field_8037)
        } catch (e: Exception) {
            PokeAuctions.LOGGER.error("Failed to deserialize item: $nbtString", e)
            class_1799.field_8037
        }
    }
}
