/*
 * Builds the cells of a client-side auction grid. createAuctionSlot wraps an item icon in a fixed
 * square container that has a hover-aware background, a click callback and a tooltip.
 * createEmptySlot makes a filler cell with only a background. Each cell owns a local hover flag:
 * its mouse-enter and mouse-leave listeners flip the flag, and its surface painter reads it on
 * every draw to pick a texture offset. The tooltip comes from buildTooltip, which stacks the item
 * name, species details or lore and enchantments, then a sale block, using formatId and
 * formatTimeRemaining to turn raw ids and millisecond spans into short display strings.
 */
package com.bralerex.auctions.client.screen

import com.bralerex.auctions.client.state.AuctionClientState

import io.wispforest.owo.ui.component.Components
import io.wispforest.owo.ui.container.Containers
import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.core.HorizontalAlignment
import io.wispforest.owo.ui.core.Insets
import io.wispforest.owo.ui.core.Sizing
import io.wispforest.owo.ui.core.VerticalAlignment
import io.wispforest.owo.ui.event.MouseDown
import io.wispforest.owo.ui.event.MouseEnter
import io.wispforest.owo.ui.event.MouseLeave

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_1887
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_9334

/**
 * Holds no mutable state of its own. Every cell it builds captures its own hover flag, so cells
 * never share hover state.
 */
@Environment(EnvType.CLIENT)
object AuctionSlotFactory {
    /**
     * Used by both cell kinds. Each draw call picks a horizontal offset into this texture
     * depending on whether the cell is hovered.
     */
    private val SLOT_TEXTURE = class_2960.method_60655("pokegold-auctions", "textures/gui/item_slot.png")
    /**
     * Used for both width and height, so every cell is a square, e.g. 32 by 32.
     */
    private const val CELL_SIZE = 32

    /**
     * Builds one auction cell. itemStack is drawn and also read for lore, enchantments and custom
     * data, while auction supplies the name, prices, seller and expiry. onClick runs on any mouse
     * press over the cell, because the press listener ignores its event arguments.
     */
    fun createAuctionSlot(
        itemStack: class_1799,
        auction: AuctionClientState.ClientAuction,
        onClick: () -> Unit
    ): FlowLayout {
        // Written by the enter and leave listeners and read by the surface painter on each frame,
        // so the background follows the pointer without rebuilding the cell.
        var isSlotHovered = false
        // Both axes are centered so the single item child sits in the middle of the square.
        val container = Containers.verticalFlow(Sizing.fixed(CELL_SIZE), Sizing.fixed(CELL_SIZE))
        container.horizontalAlignment(HorizontalAlignment.CENTER)
        container.verticalAlignment(VerticalAlignment.CENTER)

        // The item component is the container's only child, with its overlay turned on.
        container.child(
            Components.item(itemStack).showOverlay(true)
        )

        // The texture holds the normal and hovered slot side by side
        container.surface { context, comp ->
            val u = if (isSlotHovered) 32f else 0f
            // u is 0 when idle and 32 when hovered. The chosen region is stretched over the cell's
            // current bounds.
            context.method_25293(SLOT_TEXTURE, comp.x(), comp.y(), comp.width(), comp.height(), u, 0f, 32, 32, 64, 32)
        }

        // Four units of padding on every side keep the item away from the background's edges.
        container.padding(Insets.of(4))

        container.mouseEnter().subscribe(MouseEnter {
            isSlotHovered = true
            // Rebuilt on hover so the remaining time is current
            container.tooltip(buildTooltip(itemStack, auction))
        })

        container.mouseLeave().subscribe(MouseLeave {
            isSlotHovered = false
        })

        // Returning true reports the press as handled.
        container.mouseDown().subscribe(MouseDown { _, _, _ ->
            onClick()
            true
        })

        // Gives the cell a tooltip before its first hover. Its "Ends in" text is computed now and
        // stays unchanged until the next mouse enter rebuilds it.
        container.tooltip(buildTooltip(itemStack, auction))

        return container
    }

    /**
     * Appends pieces to an empty root text, with every line after the first preceded by its own
     * newline piece. The sections come in this order: name, species line, lore, enchantments,
     * species details, the item's own tooltip lines, then the sale block. Which of the middle
     * sections appear depends on hasItemDescription and on whether pokemonSpecies is null. Each
     * guarded section catches any exception and keeps the lines it appended before the throw.
     */
    private fun buildTooltip(itemStack: class_1799, auction: AuctionClientState.ClientAuction): class_2561 {
        val tooltip = class_2561.method_43470("")

        // The first line carries no leading newline. It uses the listing's itemName rather than
        // the stack's own name.
        val name = class_2561.method_43470(auction.itemName).method_27695(class_124.field_1068, class_124.field_1067)
        tooltip.method_10852(name)

        // For example, shiny true, species "X" and a null level give "★ X Lv.?".
        if (auction.pokemonSpecies != null) {
            val shiny = if (auction.pokemonShiny) "★ " else ""
            tooltip.method_10852(class_2561.method_43470("\n"))
            tooltip.method_10852(
                class_2561.method_43470("$shiny${auction.pokemonSpecies} Lv.${auction.pokemonLevel ?: "?"}")
                    .method_27692(class_124.field_1076)
            )
        }

        // Set only when the stack has non-empty lore. It decides whether enchantments, species
        // details or the item's own tooltip lines follow.
        var hasItemDescription = false
        try {
            // Empty stacks skip the component lookup entirely.
            if (!itemStack.method_7960()) {
                val lore = itemStack.method_57824(class_9334.field_49632)
                if (lore != null && lore.comp_2400().isNotEmpty()) {
                    hasItemDescription = true
                    for (line in lore.comp_2400()) {
                        tooltip.method_10852(class_2561.method_43470("\n"))
                        tooltip.method_10852(line)
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        try {
            // Plain items without lore list their enchantments through their own tooltip lines below
            if (!itemStack.method_7960() && (hasItemDescription || auction.pokemonSpecies != null)) {
                // Stored enchantments are listed first, then applied ones. Each entry goes on its
                // own line with its level, and a stack that has both kinds shows both lists.
                val storedEnchantments = itemStack.method_57824(class_9334.field_49643)
                if (storedEnchantments != null && storedEnchantments.method_57541() > 0) {
                    for ((enchantment, level) in storedEnchantments.method_57539()) {
                        tooltip.method_10852(class_2561.method_43470("\n"))
                        val enchantName = class_1887.method_8179(enchantment, level)
                        tooltip.method_10852(enchantName.method_27661().method_27692(class_124.field_1080))
                    }
                }
                val enchantments = itemStack.method_57824(class_9334.field_49633)
                if (enchantments != null && enchantments.method_57541() > 0) {
                    for ((enchantment, level) in enchantments.method_57539()) {
                        tooltip.method_10852(class_2561.method_43470("\n"))
                        val enchantName = class_1887.method_8179(enchantment, level)
                        tooltip.method_10852(enchantName.method_27661().method_27692(class_124.field_1080))
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        // Runs only for species auctions whose stack has no lore. Every detail below is read from
        // the nested PTI_NBT compound and appears only if its value is present and non-empty.
        if (!hasItemDescription && auction.pokemonSpecies != null) {
            try {
                if (!itemStack.method_7960()) {
                    val customData = itemStack.method_57824(class_9334.field_49628)
                    if (customData != null) {
                        val nbt = customData.method_57461()
                        // Pokémon details are stored in the item's custom data under PTI_NBT
                        val ptiNbt = nbt.method_10562("PTI_NBT")
                        if (!ptiNbt.method_33133()) {
                            // The ball id is shown through formatId, so the namespace is dropped
                            // and words are capitalized.
                            val pokeBall = ptiNbt.method_10558("PokeBall")
                            if (pokeBall.isNotEmpty()) {
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("Ball: ${formatId(pokeBall)}")
                                        .method_27692(class_124.field_1068)
                                )
                            }

                            val gender = ptiNbt.method_10558("Gender")
                            if (gender.isNotEmpty()) {
                                // Matching ignores case. Any other non-empty value, e.g.
                                // "unknown", is shown as Genderless.
                                val genderDisplay = when (gender.lowercase()) {
                                    "male" -> "§b♂ Male"
                                    "female" -> "§d♀ Female"
                                    else -> "Genderless"
                                }
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(class_2561.method_43470("Gender: $genderDisplay"))
                            }

                            val nature = ptiNbt.method_10558("Nature")
                            if (nature.isNotEmpty()) {
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("Nature: ${formatId(nature)}")
                                        .method_27692(class_124.field_1060)
                                )
                            }

                            // The ability name sits one compound deeper, under Ability, then
                            // AbilityName.
                            val ability = ptiNbt.method_10562("Ability")
                            if (!ability.method_33133()) {
                                val abilityName = ability.method_10558("AbilityName")
                                if (abilityName.isNotEmpty()) {
                                    tooltip.method_10852(class_2561.method_43470("\n"))
                                    tooltip.method_10852(
                                        class_2561.method_43470("Ability: ${formatId(abilityName)}")
                                            .method_27692(class_124.field_1065)
                                    )
                                }
                            }

                            val heldItem = ptiNbt.method_10558("HeldItem")
                            // Unlike the other fields, this one always adds a line: a missing
                            // value or "minecraft:air" prints "Held Item: None".
                            if (heldItem.isNotEmpty() && heldItem != "minecraft:air") {
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("Held: ${formatId(heldItem)}")
                                        .method_27692(class_124.field_1076)
                                )
                            } else {
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("Held Item: None")
                                        .method_27692(class_124.field_1080)
                                )
                            }

                            // The six values are summed, and the percentage is total / 186 × 100
                            // to one decimal in the default locale. For example, a total of 93
                            // gives "50.0".
                            val ivs = ptiNbt.method_10562("IVs")
                            if (!ivs.method_33133()) {
                                val ivHp = ivs.method_10550("hp")
                                val ivAtk = ivs.method_10550("attack")
                                val ivDef = ivs.method_10550("defence")
                                val ivSpA = ivs.method_10550("special_attack")
                                val ivSpD = ivs.method_10550("special_defence")
                                val ivSpe = ivs.method_10550("speed")
                                val total = ivHp + ivAtk + ivDef + ivSpA + ivSpD + ivSpe
                                val percentage = (total / 186.0 * 100.0).let { String.format("%.1f", it) }
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("IVs:")
                                        .method_27692(class_124.field_1075)
                                )
                                // The values are laid out as two indented rows of three, with
                                // numbers and labels in alternating styles.
                                tooltip.method_10852(class_2561.method_43470("\n  $ivHp").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" HP / ").method_27692(class_124.field_1075))
                                tooltip.method_10852(class_2561.method_43470("$ivAtk").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Atk / ").method_27692(class_124.field_1075))
                                tooltip.method_10852(class_2561.method_43470("$ivDef").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Def").method_27692(class_124.field_1075))
                                tooltip.method_10852(class_2561.method_43470("\n  $ivSpA").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" SpA / ").method_27692(class_124.field_1075))
                                tooltip.method_10852(class_2561.method_43470("$ivSpD").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" SpD / ").method_27692(class_124.field_1075))
                                tooltip.method_10852(class_2561.method_43470("$ivSpe").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Spe").method_27692(class_124.field_1075))
                                tooltip.method_10852(
                                    class_2561.method_43470("\n  Total: $percentage%")
                                        .method_27692(class_124.field_1062)
                                )
                            }

                            // Uses the same two-row layout as the IVs, but with no total line.
                            val evs = ptiNbt.method_10562("EVs")
                            if (!evs.method_33133()) {
                                val evHp = evs.method_10550("hp")
                                val evAtk = evs.method_10550("attack")
                                val evDef = evs.method_10550("defence")
                                val evSpA = evs.method_10550("special_attack")
                                val evSpD = evs.method_10550("special_defence")
                                val evSpe = evs.method_10550("speed")
                                tooltip.method_10852(class_2561.method_43470("\n"))
                                tooltip.method_10852(
                                    class_2561.method_43470("EVs:")
                                        .method_27692(class_124.field_1054)
                                )
                                tooltip.method_10852(class_2561.method_43470("\n  $evHp").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" HP / ").method_27692(class_124.field_1054))
                                tooltip.method_10852(class_2561.method_43470("$evAtk").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Atk / ").method_27692(class_124.field_1054))
                                tooltip.method_10852(class_2561.method_43470("$evDef").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Def").method_27692(class_124.field_1054))
                                tooltip.method_10852(class_2561.method_43470("\n  $evSpA").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" SpA / ").method_27692(class_124.field_1054))
                                tooltip.method_10852(class_2561.method_43470("$evSpD").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" SpD / ").method_27692(class_124.field_1054))
                                tooltip.method_10852(class_2561.method_43470("$evSpe").method_27692(class_124.field_1068))
                                tooltip.method_10852(class_2561.method_43470(" Spe").method_27692(class_124.field_1054))
                            }

                            val moveSet = ptiNbt.method_10562("MoveSet")
                            if (!moveSet.method_33133()) {
                                val moves = mutableListOf<String>()
                                // Move slots are keyed by the strings "0" through "3", so at most
                                // four moves appear. An empty or failing slot is skipped without
                                // stopping the loop.
                                for (i in 0 until 4) {
                                    try {
                                        val moveData = moveSet.method_10562(i.toString())
                                        if (!moveData.method_33133()) {
                                            val moveName = moveData.method_10558("MoveName")
                                            if (moveName.isNotEmpty()) {
                                                moves.add(formatId(moveName))
                                            }
                                        }
                                    } catch (e: Exception) { }
                                }
                                // No line is printed if no slot held a name.
                                if (moves.isNotEmpty()) {
                                    tooltip.method_10852(class_2561.method_43470("\n"))
                                    tooltip.method_10852(
                                        class_2561.method_43470("Moves: ${moves.joinToString(", ")}")
                                            .method_27692(class_124.field_1080)
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        // Used only for stacks with no lore and no species. The stack's own tooltip is built for
        // the current client player, so enchantments and other details come from that tooltip
        // instead.
        if (!hasItemDescription && auction.pokemonSpecies == null) {
            try {
                if (!itemStack.method_7960()) {
                    val tooltipLines = itemStack.method_7950(
                        class_1792.class_9635.field_51353,
                        class_310.method_1551().field_1724,
                        class_1836.field_41070
                    )
                    // The first line is the item name, which is already shown
                    tooltipLines.forEachIndexed { index, line ->
                        if (index != 0) {
                            tooltip.method_10852(class_2561.method_43470("\n"))
                            tooltip.method_10852(line)
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        // The same fixed string is appended here and again after the time line, framing the sale
        // block.
        tooltip.method_10852(class_2561.method_43470("\n"))
        tooltip.method_10852(
            class_2561.method_43470("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                .method_27692(class_124.field_1063)
        )

        tooltip.method_10852(class_2561.method_43470("\n"))
        // Any type other than "BIN", including an unknown one, is labeled as a bid auction.
        if (auction.auctionType == "BIN") {
            tooltip.method_10852(class_2561.method_43470("Buy It Now").method_27692(class_124.field_1060))
        } else {
            tooltip.method_10852(class_2561.method_43470("Auction (Bid)").method_27692(class_124.field_1065))
        }

        // The bid line appears only for type "BID" with a positive bid, so a bid auction with no
        // bids shows just the price. Grouping and two decimals follow the default locale, e.g.
        // 1234.5 becomes "$1,234.50".
        if (auction.auctionType == "BID" && auction.currentBid > 0) {
            tooltip.method_10852(class_2561.method_43470("\n"))
            tooltip.method_10852(
                class_2561.method_43470("Current Bid: $${String.format("%,.2f", auction.currentBid)}")
                    .method_27692(class_124.field_1065)
            )
            // The bidder line is nested under the bid line and appears only when the bid line
            // does.
            if (auction.currentBidderName != null) {
                tooltip.method_10852(class_2561.method_43470("\n"))
                tooltip.method_10852(
                    class_2561.method_43470("  Bidder: ${auction.currentBidderName}")
                        .method_27692(class_124.field_1080)
                )
            }
        }

        // Always shows the starting price, even when a higher current bid appears above it.
        tooltip.method_10852(class_2561.method_43470("\n"))
        tooltip.method_10852(
            class_2561.method_43470("Price: $${String.format("%,.2f", auction.startingPrice)}")
                .method_27692(class_124.field_1060)
        )

        tooltip.method_10852(class_2561.method_43470("\n"))
        tooltip.method_10852(
            class_2561.method_43470("Seller: ${auction.sellerName}")
                .method_27692(class_124.field_1080)
        )

        tooltip.method_10852(class_2561.method_43470("\n"))
        // expiresAt is compared with the client's clock in epoch milliseconds. A remainder of zero
        // or less shows "Expired".
        val now = System.currentTimeMillis()
        val timeRemaining = auction.expiresAt - now
        if (timeRemaining > 0) {
            tooltip.method_10852(
                class_2561.method_43470("Ends in: ${formatTimeRemaining(timeRemaining)}")
                    .method_27692(class_124.field_1075)
            )
        } else {
            tooltip.method_10852(
                class_2561.method_43470("Expired")
                    .method_27692(class_124.field_1061)
            )
        }

        tooltip.method_10852(class_2561.method_43470("\n"))
        tooltip.method_10852(
            class_2561.method_43470("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                .method_27692(class_124.field_1063)
        )

        // Appended to every auction cell, whatever its type.
        tooltip.method_10852(class_2561.method_43470("\n"))
        tooltip.method_10852(
            class_2561.method_43470("Click to purchase")
                .method_27692(class_124.field_1054)
        )

        return tooltip
    }

    /**
     * Drops everything up to the first colon, keeping a string that has no colon whole. It then
     * turns underscores into spaces and uppercases the first letter of each word, e.g.
     * "minecraft:golden_apple" becomes "Golden Apple". Letters after the first in each word keep
     * their case.
     */
    private fun formatId(id: String): String {
        return id.substringAfter(":").replace("_", " ").split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Truncates to whole seconds and shows only the two largest non-zero units. For example,
     * 90061000 ms is 90061 s, which gives "1d 1h", and 125000 ms gives "2m 5s". Anything under one
     * second gives "0s".
     */
    private fun formatTimeRemaining(ms: Long): String {
        val seconds = ms / 1000
        // Each unit is taken from the remainder of the next larger unit, so hours stay within 0 to
        // 23 and minutes within 0 to 59.
        val days = seconds / 86400
        val hours = (seconds % 86400) / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        return when {
            days > 0 -> "${days}d ${hours}h"
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m ${secs}s"
            else -> "${secs}s"
        }
    }

    /**
     * Makes a filler cell with the same size and hover background as an auction cell, but with no
     * content, tooltip or click handler. When hovered, its texture offset is 24 instead of 32.
     */
    fun createEmptySlot(): FlowLayout {
        var isSlotHovered = false
        val container = Containers.verticalFlow(Sizing.fixed(CELL_SIZE), Sizing.fixed(CELL_SIZE))

        container.surface { context, comp ->
            val u = if (isSlotHovered) 24f else 0f
            context.method_25293(SLOT_TEXTURE, comp.x(), comp.y(), comp.width(), comp.height(), u, 0f, 24, 24, 48, 24)
        }

        // The padding is unequal: one side gets 5 instead of 4.
        container.padding(Insets.of(4, 4, 4,5))

        // These listeners only toggle the background. Nothing else reacts to hovering an empty
        // cell.
        container.mouseEnter().subscribe(MouseEnter {
            isSlotHovered = true
        })

        container.mouseLeave().subscribe(MouseLeave {
            isSlotHovered = false
        })

        return container
    }
}
