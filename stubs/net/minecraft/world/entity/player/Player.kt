// Stand-in for the game's player (the game is the host and is not rebuilt).
package net.minecraft.world.entity.player

import net.minecraft.world.entity.Entity

open class Player : Entity() {
    override val eyeHeight get() = 1.62f
}
