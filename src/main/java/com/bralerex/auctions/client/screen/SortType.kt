package com.bralerex.auctions.client.screen

/** Sort orders of the browse screen; u/v pick the icon in sort_icons.png (16x16 icons in a 32x32 texture). */
enum class SortType(val displayName: String, val u: Int, val v: Int) {
    /**
     * TIME_OLD carries the "Ending Soon" label. The sort button steps through the constants in
     * declaration order.
     */
    TIME_OLD("Ending Soon", 0, 0),
    TIME_NEW("Newest", 16, 0),
    PRICE_LOW("Price: Low", 0, 16),
    PRICE_HIGH("Price: High", 16, 16)
}
