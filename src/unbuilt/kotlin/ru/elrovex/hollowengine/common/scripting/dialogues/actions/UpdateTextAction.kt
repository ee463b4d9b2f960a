/*
 * Dialogue action that logs a spoken line, then shows its text and the speaker's name on the
 * dialogue screen.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.actions

import kotlinx.serialization.Serializable
import ru.elrovex.hc.client.utils.getMcText
import ru.elrovex.hc.client.utils.log
import ru.elrovex.hollowengine.client.screen.DialogueScreen

@Serializable
class UpdateTextAction(val character: String, val text: String) : IAction {

    override fun call(screen: DialogueScreen) {
        log("<${character}>: $text").info()
        // With no text box present, the ?. skips the text but the name is still set.
        DialogueScreen.textBox?.setText(text)
        // Stored statically on DialogueScreen after getMcText conversion, not on the screen
        // argument.
        DialogueScreen.currentName = character.getMcText()
    }
}
