/*
 * Client-bound serializable packet that, when handled, asks KatariUiOverlays to close the overlay
 * matching its source path and UI tree.
 */
package ru.elrovex.hollowengine.client.ui.scripting

import kotlinx.serialization.Serializable
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.client.ui.xml.UiXmlTree
import ru.elrovex.hollowengine.common.network.HollowPacket
import ru.elrovex.hollowengine.common.network.HollowPacketHandler

/**
 * When no sourcePath is sent, it falls back to id.
 */
@Serializable
@HollowPacketHandler(toTarget = HollowPacketHandler.Direction.TO_CLIENT)
class CloseKatariUiOverlayPacket(
    private val id: String,
    private val root: UiXmlTree,
    private val sourcePath: String = id,
) : HollowPacket {
    override fun handle(player: Player) {
        // Queues the close on the Minecraft client thread instead of running it directly inside
        // handle.
        Minecraft.getInstance().execute {
            KatariUiOverlays.close(sourcePath, root)
        }
    }
}
