// Stand-in for the game's player list (the game is the host and is not rebuilt).
package net.minecraft.server.players

import net.minecraft.server.level.ServerPlayer

class PlayerList {
    val players = mutableListOf<ServerPlayer>()

    fun placeNewPlayer(player: ServerPlayer) {
        players += player
        player.level().addFreshEntity(player)
    }

    fun remove(player: ServerPlayer) {
        players -= player
        player.discard()
    }
}
