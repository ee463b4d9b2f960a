/*
 * Packet that carries a DialogueScene to the client, where DIALOGUE_SCREEN.update applies it.
 * ServerDialogueExecutor clears the scene's actions after sending it.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.Packet
import ru.elrovex.hollowengine.common.scripting.dialogues.DialogueScene

@HollowPacketV2
class UpdateScenePacket : Packet<DialogueScene>({ _, scene -> DIALOGUE_SCREEN.update(scene) })
