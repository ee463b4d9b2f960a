// Stand-in for the game's sound ids (the game is the host and is not rebuilt).
package net.minecraft.sounds

import net.minecraft.resources.ResourceLocation

class SoundEvent private constructor(val location: ResourceLocation) {
    companion object {
        @JvmStatic
        fun createVariableRangeEvent(location: ResourceLocation) = SoundEvent(location)
    }
}

enum class SoundSource { MUSIC }
