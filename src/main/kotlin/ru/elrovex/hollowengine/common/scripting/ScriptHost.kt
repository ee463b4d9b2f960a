package ru.elrovex.hollowengine.common.scripting

import net.minecraft.server.MinecraftServer
import ru.elrovex.hollowengine.common.events.EventBus
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.annotations.SharedScript
import ru.elrovex.hollowengine.common.scripting.nodes.EntityNodeRuntime
import ru.elrovex.hollowengine.common.scripting.nodes.NodeScript
import ru.elrovex.hollowengine.common.scripting.reload.ReloadScript
import ru.elrovex.hollowengine.common.scripting.reload.ReloadScriptContext
import ru.elrovex.hollowengine.common.utils.getCurrentServer
import java.lang.reflect.InvocationTargetException

/**
 * Finds compiled scripts by their paths and creates them.
 */
object ScriptHost {
    private val shared = HashMap<Class<*>, Any>()

    /**
     * Kotlin's class for a script file: the file name without `.kts`, dots and dashes turned into
     * `_`, the first letter upper-cased; "lost_in_space/computer.node.kts" gives Computer_node.
     */
    fun scriptClass(path: String): Class<*> {
        val name = path.substringAfterLast('/').removeSuffix(".kts").replace('.', '_').replace('-', '_')
        return Class.forName(name.replaceFirstChar { it.uppercaseChar() })
    }

    /**
     * Creates the script at [path]. Its constructor takes [baseArgs] first, then the scripts its
     * [Import] names, then those of [receivers] whose types the remaining parameters ask for.
     */
    fun create(path: String, baseArgs: List<Any> = emptyList(), receivers: List<Any> = emptyList()): Any {
        val type = scriptClass(path)
        val constructor = type.constructors.first { !it.isSynthetic }
        val imports = type.getAnnotation(Import::class.java)?.file.orEmpty().map { import(it, receivers) }
        val fixed = baseArgs + imports
        val implicit = constructor.parameterTypes.drop(fixed.size).map { param ->
            receivers.firstOrNull { param.isInstance(it) } ?: error("$path: no receiver of type ${param.name}")
        }
        try {
            return constructor.newInstance(*(fixed + implicit).toTypedArray())
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    /** The script as an importer gets it: a [SharedScript] is created once and handed to every importer. */
    fun import(path: String, receivers: List<Any> = emptyList()): Any {
        val type = scriptClass(path)
        if (!type.isAnnotationPresent(SharedScript::class.java)) return create(path, receivers = receivers)
        return shared[type] ?: create(path, receivers = receivers).also { shared[type] = it }
    }

    /** Runs the script at [path] on the running server. */
    fun run(path: String): Any = create(path, receivers = listOf(getCurrentServer()))

    /**
     * Loads one of the modpack's scripts: a reload script then receives the engine's events, a
     * node script starts running.
     */
    fun load(path: String, server: MinecraftServer) {
        val type = scriptClass(path)
        when {
            ReloadScript::class.java.isAssignableFrom(type) -> EventBus.register(create(path, listOf(ReloadScriptContext(path)), listOf(server)))
            NodeScript::class.java.isAssignableFrom(type) -> EntityNodeRuntime.start(path, server)
            else -> create(path, receivers = listOf(server))
        }
    }

    /** Forgets the shared scripts, for a new server start. */
    fun reset() = shared.clear()
}
