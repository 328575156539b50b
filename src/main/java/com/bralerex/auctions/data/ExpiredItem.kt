/*
 * Immutable value holding one stored item entry: owner identity, serialized item data, display
 * name, count, reason and creation time.
 */
package com.bralerex.auctions.data

import java.util.UUID

data class ExpiredItem(
    val id: Long,
    val playerUuid: UUID,
    val playerName: String,
    val itemNbt: String,      // Serialized ItemStack
    val itemName: String,
    val itemCount: Int,
    val reason: String,
    val createdAt: Long
)
