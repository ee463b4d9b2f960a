// Stand-in for the game's server (the game is the host and is not rebuilt): only what the engine calls,
// and the world building that the stand-in's main does in place of world generation.
package net.minecraft.server

import net.minecraft.core.Holder
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.players.PlayerList
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.levelgen.structure.Structure
import net.minecraft.world.level.saveddata.maps.MapId
import net.minecraft.world.level.saveddata.maps.MapItemSavedData

class MinecraftServer {
    private val registries = RegistryAccess()
    private val levels = LinkedHashMap<ResourceKey<Level>, ServerLevel>()
    val playerList = PlayerList()
    val mapData = HashMap<MapId, MapItemSavedData>()

    init {
        createLevel(Level.OVERWORLD, "minecraft:plains")
    }

    fun registryAccess() = registries
    fun getLevel(key: ResourceKey<Level>) = levels[key]
    fun overworld() = levels.getValue(Level.OVERWORLD)

    /** One game tick: time moves on in every level. */
    fun tickServer() {
        levels.values.forEach { it.gameTime++ }
    }

    fun registerBiome(id: String): Holder<Biome> =
        registries.registryOrThrow(Registries.BIOME).run { getHolder(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id))).orElse(null) ?: register(ResourceLocation.parse(id), Biome()) }

    fun registerStructure(id: String): Structure =
        registries.registryOrThrow(Registries.STRUCTURE).register(ResourceLocation.parse(id), Structure()).value()

    fun createLevel(key: ResourceKey<Level>, biome: String) =
        ServerLevel(this, key, registerBiome(biome)).also { levels[key] = it }
}
