/*
 * Client-to-server packet whose handler posts the received Int as an ApplyChoiceEvent on the Forge
 * event bus, together with the sending player. ServerDialogueExecutor.applyChoice listens for that
 * event.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.network.NetworkDirection
import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.Packet

@HollowPacketV2(toTarget = NetworkDirection.PLAY_TO_SERVER)
class ApplyChoicePacketC2S : Packet<Int>({ player, value ->
    MinecraftForge.EVENT_BUS.post(ApplyChoiceEvent(player, value))
})
