// Stand-in for the game's entity (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.entity

import net.minecraft.world.phys.Vec3

open class Entity {
    var x = 0.0
    var y = 0.0
    var z = 0.0

    open val eyeHeight get() = 0.85f

    val eyePosition get() = Vec3(x, y + eyeHeight, z)
}
