// Stand-in for the game's vector type (the game is the host and is not rebuilt).
package net.minecraft.world.phys

data class Vec3(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double)
