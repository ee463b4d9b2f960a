// Stand-in for the game's sound manager (the game is the host and is not rebuilt): it keeps what plays, it plays nothing.
package net.minecraft.client.sounds

import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundSource

class SoundManager {
    val playing = mutableListOf<SimpleSoundInstance>()

    fun play(sound: SimpleSoundInstance) {
        playing += sound
    }

    /** Stops the sounds of that id and source; null matches any. */
    fun stop(location: ResourceLocation?, source: SoundSource?) {
        playing.removeAll { (location == null || it.location == location) && (source == null || it.source == source) }
    }
}
