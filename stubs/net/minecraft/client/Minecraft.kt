// Stand-in for the game's client (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.client

import net.minecraft.client.player.LocalPlayer

class Minecraft private constructor() {
    /** The player of this client; null before a world is joined. */
    var player: LocalPlayer? = null

    companion object {
        private val instance = Minecraft()

        @JvmStatic
        fun getInstance() = instance
    }
}
