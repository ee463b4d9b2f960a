// Stand-in for the game's player (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.entity.player

import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

open class Player(level: Level? = null, val name: String = "Player") : LivingEntity(level) {
    val inventory = Inventory()

    /** The chat lines this player was sent, oldest first, as the player's screen shows them. */
    val messages = mutableListOf<String>()

    override val eyeHeight get() = 1.62f
    override val displayName: Component? get() = customName ?: Component.literal(name)

    open fun sendSystemMessage(message: Component) {
        messages += message.string
    }

    /** Throws the stack out at the player's eyes; null for an empty stack. */
    fun drop(stack: ItemStack, includeThrowerName: Boolean): ItemEntity? {
        if (stack.isEmpty) return null
        val entity = ItemEntity(level(), x, y + eyeHeight - 0.3, z, stack)
        level().addFreshEntity(entity)
        return entity
    }
}

/** The 36 main slots: the hotbar is 0-8, storage 9-35. */
class Inventory {
    val items: MutableList<ItemStack> = MutableList(36) { ItemStack.EMPTY }

    /** Merges into matching stacks, then fills empty slots; true when the whole stack found room. */
    fun add(stack: ItemStack): Boolean {
        for (i in items.indices) {
            if (stack.isEmpty) break
            val slot = items[i]
            if (!slot.isEmpty && ItemStack.isSameItemSameComponents(slot, stack) && slot.count < slot.maxStackSize) {
                val moved = minOf(stack.count, slot.maxStackSize - slot.count)
                slot.grow(moved); stack.shrink(moved)
            }
        }
        for (i in items.indices) {
            if (stack.isEmpty) break
            if (items[i].isEmpty) items[i] = stack.split(stack.maxStackSize)
        }
        return stack.isEmpty
    }
}
