package ru.elrovex.hollowengine.common.scripting.story.functions.npcs

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/** A stack of [count] items of [id]; an unknown id gives an empty stack. */
fun item(id: String, count: Int = 1): ItemStack =
    BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))?.let { ItemStack(it, count) } ?: ItemStack.EMPTY
