// Stand-in for the game's server start (the game is the host and is not rebuilt). It plays the
// game's part: builds a small world in place of world generation, starts the engine, joins a
// player and prints what happened.
package net.minecraft.server

import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.MapItem
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.levelgen.structure.BoundingBox
import net.minecraft.world.level.levelgen.structure.StructureStart
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.screen.HollowComposeUiScreen
import ru.elrovex.hollowengine.common.entities.NpcEntity
import ru.elrovex.hollowengine.common.ui.net.UiClient
import ru.elrovex.hollowengine.common.scripting.ScriptHost

object Main {
    val STARLIGHT: ResourceKey<net.minecraft.world.level.Level> =
        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("eternal_starlight:starlight"))

    /** The starlight level: a stone floor, the start structure on it and a starlight forest to the east. */
    fun buildWorld(): MinecraftServer {
        val server = MinecraftServer()
        val level = server.createLevel(STARLIGHT, "eternal_starlight:starlight_permafrost")
        val stone = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("stone"))!!.defaultBlockState()
        for (x in 64..127) for (z in 80..143) level.setBlockAndUpdate(BlockPos(x, 92, z), stone)
        val start = server.registerStructure("lost_in_space:start_spawn")
        level.placeStructure(StructureStart(start, ChunkPos(5, 6), BoundingBox(72, 92, 96, 87, 100, 111)))
        level.setBiome(BoundingBox(800, -64, -200, 1100, 320, 100), server.registerBiome("eternal_starlight:starlight_forest"))
        return server
    }

    /** A player joins; with [client], as the player of this process's client. */
    fun join(server: MinecraftServer, name: String, client: Boolean = false): ServerPlayer {
        // The player always starts in the overworld at this fixed point, where the game would use
        // the world spawn or the player's saved position.
        val player = ServerPlayer(server, server.overworld(), name)
        player.setPos(0.5, 64.0, 0.5)
        server.playerList.placeNewPlayer(player)
        if (client) {
            Minecraft.getInstance().connect(server, player)
            HollowEngine.onClientJoined()
        }
        HollowEngine.onPlayerJoined(player)
        return player
    }

    /** Game ticks: the server's, the engine's, the client's. */
    fun tick(server: MinecraftServer, ticks: Int) = repeat(ticks) {
        server.tickServer()
        HollowEngine.onServerTick(server)
        Minecraft.getInstance().tick()
    }

    fun npc(server: MinecraftServer, name: String) =
        server.getLevel(STARLIGHT)!!.entities.filterIsInstance<NpcEntity>().first { it.displayName?.string == name }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = buildWorld()
        HollowEngine.onServerStarted(server)
        val player = join(server, "Explorer", client = true)
        val client = Minecraft.getInstance()
        println("${player.name} joined, now in ${player.level().dimension().location()} at ${player.blockPosition()}, respawn ${player.respawnPosition}")

        ScriptHost.run("lost_in_space/startlight_map.kts")
        for (stack in player.inventory.items.filter { !it.isEmpty }) {
            val map = MapItem.getSavedData(stack.get(DataComponents.MAP_ID)!!, player.level())!!
            println("Got '${stack.hoverName.string}': centre ${map.centerX}, ${map.centerZ}, scale ${map.scale}, marks ${map.decorations.values.map { "${it.name?.string} at ${it.x}, ${it.z}" }}")
        }

        var seen = 0
        fun show(step: String) {
            println("\n== $step")
            player.messages.drop(seen).forEach { println("chat: $it") }
            seen = player.messages.size
            UiClient.overlays.values.forEach { println("overlay ${it.uiId}:\n${it.composition.root.dump()}") }
            (client.screen as? HollowComposeUiScreen)?.let { println("screen '${it.title.string}':\n${it.composition!!.root.dump()}") }
        }
        val terminal = npc(server, "Терминал")
        val crate = npc(server, "Ящик отправки")

        HollowEngine.onEntityInteract(player, terminal)
        tick(server, 200)
        show("The briefing at the terminal; the supplies arrive")
        HollowEngine.onEntityInteract(player, crate)
        show("The crate opens")
        // The player takes the supplies out through the crate's window.
        val slots = player.containerMenu!!
        (0 until 27).forEach { player.inventory.add(slots.getItem(it)); slots.setItem(it, ItemStack.EMPTY) }
        client.screen!!.onClose()
        tick(server, 10)
        // The camera (Exposure) makes a selfie photograph.
        player.inventory.add(ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("exposure:photograph"))!!, 1).also {
            it.set(DataComponents.PHOTOGRAPH_FRAME, CompoundTag().apply {
                put("entities_in_frame", ListTag().apply { add(CompoundTag().apply { putString("id", "minecraft:player"); putString("name", player.name); putDouble("distance", 1.0) }) })
                put("extra_data", CompoundTag().apply { putString("biome", "eternal_starlight:starlight_permafrost"); putBoolean("selfie", true); putLong("timestamp", 1) })
            })
        })
        tick(server, 20)
        show("A selfie taken")
        // The player puts the photograph into the crate.
        HollowEngine.onEntityInteract(player, crate)
        val photo = player.inventory.items.indexOfFirst { it.get(DataComponents.PHOTOGRAPH_FRAME) != null }
        slots.setItem(0, player.inventory.items[photo]); player.inventory.items[photo] = ItemStack.EMPTY
        client.screen!!.onClose()
        tick(server, 40)
        show("The photo shipped; the rewards arrive")
        HollowEngine.onEntityInteract(player, terminal)
        tick(server, 160)
        show("The debriefing")
        println("In the crate: ${(0 until 27).map { slots.getItem(it) }.filter { !it.isEmpty }}")
    }
}
