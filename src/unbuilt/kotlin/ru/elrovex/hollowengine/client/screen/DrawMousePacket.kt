/*
 * The packet is sent to the client, where its handler copies the enable flag into MouseDriver to
 * start the cursor fade.
 */
package ru.elrovex.hollowengine.client.screen

import kotlinx.serialization.Serializable
import net.minecraft.world.entity.player.Player
import ru.elrovex.hc.common.network.HollowPacketV2
import ru.elrovex.hc.common.network.HollowPacketV3

@HollowPacketV2(toTarget = HollowPacketV2.Direction.TO_CLIENT)
@Serializable
class DrawMousePacket(private val enable: Boolean) : HollowPacketV3<DrawMousePacket> {
    /**
     * The handler reads the flag from the received data, not from this instance.
     */
    override fun handle(player: Player, data: DrawMousePacket) {
        MouseDriver.enable = data.enable
    }
}
