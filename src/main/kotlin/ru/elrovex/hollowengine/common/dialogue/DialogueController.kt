package ru.elrovex.hollowengine.common.dialogue

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import ru.elrovex.hollowengine.common.scripting.nodes.EntityNodeRuntime
import ru.elrovex.hollowengine.common.scripting.story.functions.player.send

/**
 * Plays the story at [address] (a path under the engine's folder, for example
 * "stories/lost_in_space/blog_selfie.story"). A story is lines of `Speaker: text`; each line is
 * shown to the player in turn, [LINE_TICKS] ticks each, with `{name}` replaced by the variable.
 */
class DialogueController(val address: String) {
    var isRunning = false
        private set

    /** How many times the story was played to its end. */
    var finished = 0
        private set

    /** Suspends while the story plays. */
    suspend fun start(player: ServerPlayer, setup: DialogueSetup.() -> Unit): DialogueResult {
        val lines = try {
            read(DialogueSetup().apply(setup))
        } catch (e: Exception) {
            return DialogueResult.Failed(e)
        }
        isRunning = true
        try {
            for (line in lines) {
                send(player, line)
                repeat(LINE_TICKS) {
                    EntityNodeRuntime.awaitTick()
                    if (player.isRemoved) return DialogueResult.Interrupted
                }
            }
        } finally {
            isRunning = false
        }
        finished++
        return DialogueResult.Finished
    }

    /** The lines as shown: the speaker's name, then the text. */
    private fun read(setup: DialogueSetup): List<String> {
        val story = DialogueController::class.java.getResource("/hollowengine/$address")?.readText()
            ?: throw IllegalStateException("no story at $address")
        return story.lines().filter { it.isNotBlank() }.map { line ->
            val speaker = line.substringBefore(": ", "")
            val character = setup.characters[speaker] ?: throw IllegalStateException("$address: unknown speaker in '$line'")
            val text = VARIABLE.replace(line.substringAfter(": ")) { setup.variables[it.groupValues[1]]?.text ?: it.value }
            "${character.name}: $text"
        }
    }

    fun save(path: String, tag: CompoundTag) = tag.putInt(path, finished)

    fun load(path: String, tag: CompoundTag) {
        finished = tag.getInt(path)
    }

    companion object {
        const val LINE_TICKS = 40
        private val VARIABLE = Regex("\\{([A-Za-z0-9_]+)}")
    }
}

class DialogueSetup internal constructor() {
    internal val characters = HashMap<String, DialogueCharacter>()
    internal val variables = HashMap<String, StoryValue>()

    /** The story's speaker [name] is shown as [character]. */
    fun character(name: String, character: DialogueCharacter) {
        characters[name] = character
    }

    fun variables(block: Variables.() -> Unit) = Variables().block()

    inner class Variables {
        fun put(name: String, value: StoryValue) {
            variables[name] = value
        }
    }
}

class DialogueCharacter private constructor(val name: String) {
    companion object {
        /** An entity speaks under its display name. */
        fun of(entity: Entity) = DialogueCharacter(entity.displayName?.string ?: "")
        fun of(name: String) = DialogueCharacter(name)
    }
}

sealed interface StoryValue {
    val text: String
}

class StoryString(val value: String) : StoryValue {
    override val text get() = value
}

class StoryNumber(val value: Number) : StoryValue {
    override val text get() = value.toString()
}

sealed interface DialogueResult {
    data object Finished : DialogueResult

    /** The story could not be read or run. */
    class Failed(val error: Throwable) : DialogueResult

    /** The player left before the end. */
    data object Interrupted : DialogueResult
}
