package ru.elrovex.hollowengine.common.dialogue

import kotlinx.serialization.Serializable
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.common.network.HollowPacket
import ru.elrovex.hollowengine.common.network.HollowPacketHandler

/** Gives the camera back to the player at once; [ms] is not used. */
@Serializable
@HollowPacketHandler(toTarget = HollowPacketHandler.Direction.TO_CLIENT)
class StoryReleaseCameraPacket(val ms: Long) : HollowPacket {
    override fun handle(player: Player) {
        Minecraft.getInstance().cameraEntity = player
    }
}
