package ru.elrovex.hollowengine.common.npcs.items

import net.minecraft.world.item.ItemStack

/** Which stacks count; empty stacks never reach it. */
fun interface ItemFilter {
    fun test(stack: ItemStack): Boolean
}

enum class ItemMatchMode {
    /** Same item, whatever its data. */
    ITEM_ONLY,
}

fun itemFilter(stack: ItemStack, mode: ItemMatchMode): ItemFilter = when (mode) {
    ItemMatchMode.ITEM_ONLY -> ItemFilter { it.item === stack.item }
}

fun itemFilter(test: (ItemStack) -> Boolean) = ItemFilter(test)

/** [count] items that pass [filter]. */
data class ItemRequest(val filter: ItemFilter, val count: Int)

fun itemRequest(filter: ItemFilter, count: Int = 1) = ItemRequest(filter, count)
