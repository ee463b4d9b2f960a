// Stand-in for the game's mod payloads (the game is the host and is not rebuilt): a channel id and its bytes.
package net.minecraft.network.protocol.common.custom

import net.minecraft.resources.ResourceLocation

class CustomPacketPayload(val id: ResourceLocation, val data: ByteArray)
