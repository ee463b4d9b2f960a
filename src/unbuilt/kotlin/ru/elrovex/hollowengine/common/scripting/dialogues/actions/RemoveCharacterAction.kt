/*
 * Serializable dialogue action naming one character; its call returns at once without using the
 * screen.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.actions

import kotlinx.serialization.Serializable
import ru.elrovex.hollowengine.client.screen.DialogueScreen
import ru.elrovex.hollowengine.common.npcs.ForCharacter
import ru.elrovex.hollowengine.common.npcs.ICharacter

@Serializable
class RemoveCharacterAction(
    @Serializable(with = ForCharacter::class) val character: ICharacter
) : IAction {
    override fun call(screen: DialogueScreen) {
        return
    }
}
