package ru.elrovex.hollowengine.common.scripting.katari

import kotlinx.serialization.Serializable
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.common.events.EventBus
import ru.elrovex.hollowengine.common.network.HollowPacket
import ru.elrovex.hollowengine.common.network.HollowPacketHandler
import ru.elrovex.hollowengine.common.utils.nbt.ForCompoundNBT

/**
 * An event of the Katari UI [id], sent by the client. On the server it is posted to the engine's
 * events, where scripts receive it with the sending [player].
 */
@Serializable
@HollowPacketHandler(toTarget = HollowPacketHandler.Direction.TO_SERVER)
class KatariUiEventPacket(val id: String, @Serializable(with = ForCompoundNBT::class) val payload: CompoundTag) : HollowPacket {
    @kotlinx.serialization.Transient
    var player: Player? = null
        private set

    override fun handle(player: Player) {
        this.player = player
        EventBus.post(this)
    }
}
