package ru.elrovex.hollowengine.common.events.entity.player

import net.minecraft.world.entity.player.Player

sealed class PlayerEvent(private val player: Player) {
    fun getPlayer() = player

    /** Posted when a player has joined the server. */
    class Join(player: Player) : PlayerEvent(player)
}
