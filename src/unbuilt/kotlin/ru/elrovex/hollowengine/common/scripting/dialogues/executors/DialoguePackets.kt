/*
 * Holds the one client-only DialogueScreen instance that the dialogue packet handlers open, update
 * and close.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import ru.elrovex.hollowengine.client.screen.DialogueScreen

@OnlyIn(Dist.CLIENT)
val DIALOGUE_SCREEN = DialogueScreen()
