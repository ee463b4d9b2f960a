// Stand-in for the game's registries (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.core.registries

import net.minecraft.core.Registry
import net.minecraft.core.component.DataComponentType
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.Item
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.levelgen.structure.Structure

object Registries {
    @JvmField val BLOCK = key<Block>("block")
    @JvmField val ITEM = key<Item>("item")
    @JvmField val DATA_COMPONENT_TYPE = key<DataComponentType<*>>("data_component_type")
    @JvmField val BIOME = key<Biome>("worldgen/biome")
    @JvmField val STRUCTURE = key<Structure>("worldgen/structure")
    @JvmField val DIMENSION = key<Level>("dimension")

    private fun <T> key(name: String) = ResourceKey.createRegistryKey<T>(ResourceLocation.parse(name))
}

object BuiltInRegistries {
    /** Namespaces of the game and of the mods installed with the modpack. */
    private val INSTALLED = setOf(
        "minecraft", "exposure", "eternal_starlight", "oritech", "sophisticatedbackpacks", "malum", "enderio",
        "occultism", "neovitae", "ftbquests", "lost_in_space", "frozenwille",
    )

    /**
     * Here any path under an installed namespace gives a new Block and any other id gives null,
     * unlike the game's block registry, which returns air for an id it does not know.
     */
    @JvmField
    val BLOCK: Registry<Block> = Registry(Registries.BLOCK) { id -> if (id.namespace in INSTALLED) Block(id) else null }

    @JvmField
    val ITEM: Registry<Item> = Registry(Registries.ITEM) { id -> if (id.namespace in INSTALLED) Item(id) else null }

    @JvmField
    val DATA_COMPONENT_TYPE: Registry<DataComponentType<*>> = Registry(Registries.DATA_COMPONENT_TYPE)
}
