// Stand-in for the game's item containers (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world

import net.minecraft.world.item.ItemStack

interface Container {
    val containerSize: Int
    fun getItem(slot: Int): ItemStack
    fun setItem(slot: Int, stack: ItemStack)
}

class SimpleContainer(size: Int) : Container {
    private val items = MutableList(size) { ItemStack.EMPTY }

    override val containerSize get() = items.size
    override fun getItem(slot: Int) = items[slot]
    override fun setItem(slot: Int, stack: ItemStack) { items[slot] = stack }
}
