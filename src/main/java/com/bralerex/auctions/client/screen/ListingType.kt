/*
 * Three listing filters, each pairing a display label with a class_124 text style.
 */
package com.bralerex.auctions.client.screen

import net.minecraft.class_124

enum class ListingType(val displayName: String, val formatting: class_124) {
    ALL("All", class_124.field_1068),
    BIN("Buy Now", class_124.field_1060),
    BID("Auction", class_124.field_1065)
}
