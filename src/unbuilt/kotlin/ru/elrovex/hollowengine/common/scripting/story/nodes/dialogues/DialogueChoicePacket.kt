/*
 * Carries dialogue choice strings to the client. There the handler turns each string into text
 * with mcText and passes the list, in its original order, to DialogueScreen.updateChoices.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.dialogues

import kotlinx.serialization.Serializable
import net.minecraft.world.entity.player.Player
import ru.elrovex.hc.client.utils.mcText
import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.HollowPacketV3
import ru.elrovex.hollowengine.client.screen.DialogueScreen

@Serializable
@HollowPacketV2(toTarget = HollowPacketV2.Direction.TO_CLIENT)
class DialogueChoicePacket(val choices: List<String>) : HollowPacketV3<DialogueChoicePacket> {
    override fun handle(player: Player, data: DialogueChoicePacket) {
        DialogueScreen.updateChoices(data.choices.map { it.mcText })
    }
}
