/*
 * Packet whose Int payload is ignored; on receipt it opens the shared DIALOGUE_SCREEN.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import ru.elrovex.hc.client.utils.open
import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.Packet

@HollowPacketV2
class OpenScreenPacket : Packet<Int>({ _, _ -> open(DIALOGUE_SCREEN) })
