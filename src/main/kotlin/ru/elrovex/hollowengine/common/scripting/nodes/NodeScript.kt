package ru.elrovex.hollowengine.common.scripting.nodes

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player

/** What a node script runs with: the server, and the entity it is attached to, if any. */
class NodeBinding(val server: MinecraftServer, val entity: Entity?)

/**
 * A script that keeps running on the server: its init registers what it does on ticks, on
 * interactions, on save, load and stop; [EntityNodeRuntime] drives it.
 */
abstract class NodeScript(val path: String, val binding: NodeBinding) {
    val server get() = binding.server

    internal val updates = mutableListOf<Pair<Int, () -> Unit>>()
    internal val interactions = mutableListOf<Pair<Entity, suspend (InteractEvent) -> Unit>>()
    internal val stops = mutableListOf<() -> Unit>()
    internal val saves = mutableListOf<(NodeContext) -> Unit>()
    internal val loads = mutableListOf<(NodeContext) -> Unit>()
}

/** A player's interaction with an entity. */
class InteractEvent(val player: Player, val entity: Entity)

/** The node's own part of the saved data. */
class NodeContext(val tag: CompoundTag)

/** A number of server ticks. */
val Int.ticks get() = this

/** Runs [block] every [period] ticks. */
fun NodeScript.onUpdate(period: Int, block: () -> Unit) {
    updates += period to block
}

/** Runs [block] on each player's interaction with this entity; it may suspend across ticks. */
fun Entity.onInteract(owner: NodeScript, block: suspend (InteractEvent) -> Unit) {
    owner.interactions += this to block
}

fun NodeScript.onStop(block: () -> Unit) {
    stops += block
}

fun NodeScript.onSave(block: (NodeContext) -> Unit) {
    saves += block
}

fun NodeScript.onLoad(block: (NodeContext) -> Unit) {
    loads += block
}
