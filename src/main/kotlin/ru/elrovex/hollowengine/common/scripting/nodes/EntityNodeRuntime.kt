package ru.elrovex.hollowengine.common.scripting.nodes

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.common.scripting.ScriptHost
import java.util.logging.Level
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Runs the node scripts on the server thread: their updates on server ticks, their interaction
 * code as coroutines that resume on later ticks.
 */
object EntityNodeRuntime {
    private val nodes = mutableListOf<NodeScript>()
    private var tick = 0L
    private val ready = ArrayDeque<Runnable>()
    private var waiting = mutableListOf<Continuation<Unit>>()

    private val serverThread = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            ready += block
        }
    }
    private val failures = CoroutineExceptionHandler { _, e -> HollowEngine.LOGGER.log(Level.SEVERE, "Node script failed", e) }
    private var scope = newScope()

    private fun newScope() = CoroutineScope(SupervisorJob() + serverThread + failures)

    /**
     * Creates the node script at [path] (as the engine shows paths, see [ru.elrovex.hollowengine.common.files.DirectoryManager])
     * for [entity], with the server and the entity as receivers.
     */
    fun attach(entity: Entity, path: String): NodeScript {
        val server = entity.server ?: error("$path: the entity is not in a server level")
        return start(path, NodeBinding(server, entity), listOf(server, entity))
    }

    /** Starts a node script that runs on its own, with the server as receiver. */
    fun start(path: String, server: MinecraftServer) = start(path, NodeBinding(server, null), listOf(server))

    private fun start(path: String, binding: NodeBinding, receivers: List<Any>) =
        (ScriptHost.create(path, listOf(path, binding), receivers) as NodeScript).also { nodes += it }

    /** Suspends node code until the next server tick. */
    suspend fun awaitTick() = suspendCancellableCoroutine { waiting += it }

    fun tick() {
        tick++
        val resumed = waiting
        waiting = mutableListOf()
        resumed.forEach { it.resume(Unit) }
        runReady()
        for (node in nodes.toList()) node.updates.forEach { (period, block) -> if (tick % period == 0L) block() }
        runReady()
    }

    /** The interaction code runs at once, up to its first suspension. */
    fun interact(player: Player, entity: Entity) {
        for (node in nodes.toList()) {
            node.interactions.filter { it.first === entity }.forEach { (_, block) ->
                scope.launch(start = CoroutineStart.UNDISPATCHED) { block(InteractEvent(player, entity)) }
            }
        }
        runReady()
    }

    /** Each node saves into its own compound of [tag], under its path. */
    fun save(tag: CompoundTag) = nodes.forEach { node ->
        val own = CompoundTag()
        node.saves.forEach { it(NodeContext(own)) }
        tag.put(node.path, own)
    }

    fun load(tag: CompoundTag) = nodes.forEach { node ->
        val own = tag.getCompound(node.path)
        node.loads.forEach { it(NodeContext(own)) }
    }

    /** Runs every node's stop code and forgets the nodes and their suspended code. */
    fun stop() {
        nodes.forEach { node -> node.stops.forEach { it() } }
        nodes.clear()
        scope.cancel()
        scope = newScope()
        ready.clear()
        waiting.clear()
        tick = 0
    }

    private fun runReady() {
        while (ready.isNotEmpty()) ready.removeFirst().run()
    }
}
