/*
 * Drives one player's dialogue from the server by sending packets to that player's client. For
 * waitAction and applyChoice it also registers a ForgeEvent listener that matches only this player
 * and calls waitEvent on it. Creating the executor opens the client screen, updateScene pushes
 * scene changes, and stop closes the screen.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import net.minecraft.world.entity.player.Player
import net.minecraftforge.common.MinecraftForge
import ru.elrovex.hc.common.network.send
import ru.elrovex.hollowengine.common.scripting.dialogues.DialogueScene
import ru.elrovex.hollowengine.common.scripting.dialogues.IDialogueExecutor
import ru.elrovex.hollowengine.common.scripting.story.ForgeEvent

class ServerDialogueExecutor(val player: Player) : IDialogueExecutor {

    init {
        // The screen opens as soon as the executor is constructed, so create it only when the
        // dialogue should be shown.
        OpenScreenPacket().send(0, player)
    }

    override fun waitAction() {
        WaitActionPacketS2C().send(0, player)
        ForgeEvent(WaitActionEvent::class.java) { it.player == player }.apply {
            MinecraftForge.EVENT_BUS.register(this)
            waitEvent()
        }
    }

    override fun updateScene(scene: DialogueScene) {
        UpdateScenePacket().send(scene, player)
        // Clearing after sending means the next update carries only the actions added since this
        // one.
        scene.actions.clear()
    }

    override fun applyChoice(choices: Collection<String>): Int {
        ApplyChoicePacketS2C().send(ChoicesContainer(choices as MutableCollection<String>), player)
        // Stays 0 unless the listener accepts an index.
        var choice = 0
        ForgeEvent(ApplyChoiceEvent::class.java) {
            // Events from another player, or with an index outside choices (for example 3 when
            // there are two choices), are rejected and leave choice unchanged.
            val accepted = it.player == player && it.choice in choices.indices
            if (accepted) choice = it.choice
            accepted
        }.apply {
            MinecraftForge.EVENT_BUS.register(this)
            waitEvent()
        }
        return choice
    }

    override fun stop() {
        // The payload 0 is ignored by the client handler.
        CloseScreenPacket().send(0, player)
    }
}
