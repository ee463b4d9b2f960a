/*
 * Carries a UI tree, display mode, NBT variables and stylesheet text from server to client, then
 * presents it there. Handling is deferred to the client thread, logs the source path and
 * stylesheet length, and chooses a full screen or an overlay by mode.
 */
package ru.elrovex.hollowengine.client.ui.scripting

import kotlinx.serialization.Serializable
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.xml.UiXmlTree
import ru.elrovex.hollowengine.common.network.HollowPacket
import ru.elrovex.hollowengine.common.network.HollowPacketHandler
import ru.elrovex.hollowengine.common.utils.nbt.ForCompoundNBT

/**
 * Sent toward the client only; sourcePath falls back to id when the sender omits it.
 */
@HollowPacketHandler(toTarget = HollowPacketHandler.Direction.TO_CLIENT)
@Serializable
class ShowKatariUiPacket(
    private val id: String,
    private val root: UiXmlTree,
    private val mode: KatariUiDisplayMode,
    @Serializable(with = ForCompoundNBT::class)
    private val variables: CompoundTag = CompoundTag(),
    private val stylesheet: String = "",
    private val sourcePath: String = id,
) : HollowPacket {
    override fun handle(player: Player) {
        // Queued through execute so that screen and overlay changes run on the client thread, not
        // the thread calling handle.
        Minecraft.getInstance().execute {
            HollowEngine.LOGGER.info(
                "[FrozenWille UI] presentation received: $sourcePath ($mode), hss=${stylesheet.length}"
            )
            // SCREEN replaces the current screen, while OVERLAY passes the same arguments to
            // KatariUiOverlays.
            when (mode) {
                KatariUiDisplayMode.SCREEN -> Minecraft.getInstance()
                    .setScreen(KatariUiScreen(id, sourcePath, root, variables, stylesheet))

                KatariUiDisplayMode.OVERLAY -> KatariUiOverlays.show(id, sourcePath, root, variables, stylesheet)
            }
        }
    }
}
