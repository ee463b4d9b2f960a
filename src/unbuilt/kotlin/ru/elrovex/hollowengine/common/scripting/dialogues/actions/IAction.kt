/*
 * Sealed, serializable dialogue action type; each action acts on a DialogueScreen through call.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.actions

import kotlinx.serialization.Serializable
import ru.elrovex.hollowengine.client.screen.DialogueScreen

@Serializable
sealed interface IAction {
    fun call(screen: DialogueScreen)
}
