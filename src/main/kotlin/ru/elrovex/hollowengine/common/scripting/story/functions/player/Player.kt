package ru.elrovex.hollowengine.common.scripting.story.functions.player

import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.common.npcs.items.ItemFilter

/** Items in the player's inventory that pass [filter]. */
fun Player.countItems(filter: ItemFilter) = inventory.items.filter { !it.isEmpty && filter.test(it) }.sumOf { it.count }

/** A chat line to the player. */
fun send(player: Player, text: String) = player.sendSystemMessage(Component.literal(text))
