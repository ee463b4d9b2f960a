/*
 * Serializable dialogue action that carries the name of a sound as a plain string.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.actions

import kotlinx.serialization.Serializable
import ru.elrovex.hollowengine.client.screen.DialogueScreen

@Serializable
class PlaySoundAction(val sound: String) : IAction {
    override fun call(screen: DialogueScreen) {

    }
}
