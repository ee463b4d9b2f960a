package ru.elrovex.hollowengine.common.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientPacketListener
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.HollowEngine

/**
 * A serializable message between the server and a client; its class carries
 * [HollowPacketHandler], which names the side that handles it.
 */
interface HollowPacket {
    /** Runs on the receiving side: [player] is the sender on the server, the local player on a client. */
    fun handle(player: Player)

    /** To the server. */
    fun send() {
        HollowNetwork.toServer(this)
    }

    /** To that player's client. */
    fun send(player: ServerPlayer) {
        HollowNetwork.toClient(this, player)
    }
}

@Target(AnnotationTarget.CLASS)
annotation class HollowPacketHandler(val toTarget: Direction) {
    enum class Direction { TO_CLIENT, TO_SERVER }
}

/**
 * Carries packets over the game's connection on one channel: the class name, then the packet
 * encoded with its serializer.
 */
internal object HollowNetwork {
    private val CHANNEL = ResourceLocation.fromNamespaceAndPath(HollowEngine.MODID, "packet")

    init {
        ServerGamePacketListenerImpl.RECEIVERS[CHANNEL] = { player, data ->
            decode(data, HollowPacketHandler.Direction.TO_SERVER)?.handle(player)
        }
        ClientPacketListener.RECEIVERS[CHANNEL] = { data ->
            Minecraft.getInstance().player?.let { decode(data, HollowPacketHandler.Direction.TO_CLIENT)?.handle(it) }
        }
    }

    fun toServer(packet: HollowPacket) = Minecraft.getInstance().connection?.send(encode(packet))

    fun toClient(packet: HollowPacket, player: ServerPlayer) = player.connection.send(encode(packet))

    private fun encode(packet: HollowPacket): CustomPacketPayload {
        val json = Json.encodeToString(serializer(packet.javaClass), packet)
        return CustomPacketPayload(CHANNEL, "${packet.javaClass.name}\n$json".toByteArray())
    }

    /** Null for a packet that is not addressed to this side. */
    private fun decode(data: ByteArray, side: HollowPacketHandler.Direction): HollowPacket? {
        val (name, json) = String(data).split('\n', limit = 2)
        val type = Class.forName(name)
        if (type.getAnnotation(HollowPacketHandler::class.java)?.toTarget != side) return null
        return Json.decodeFromString(serializer(type), json) as HollowPacket
    }
}
