// Stand-in for the game's sound instances (the game is the host and is not rebuilt).
package net.minecraft.client.resources.sounds

import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource

class SimpleSoundInstance(val location: ResourceLocation, val source: SoundSource) {
    companion object {
        @JvmStatic
        fun forMusic(event: SoundEvent) = SimpleSoundInstance(event.location, SoundSource.MUSIC)
    }
}
