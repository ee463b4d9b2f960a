/*
 * Lets a serializable class hold a CompoundTag as one string: the tag's binary NBT,
 * Base64-encoded, read back the same way.
 */
package ru.elrovex.hollowengine.common.utils.nbt

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Base64

/**
 * A compound tag as the game's binary NBT in Base64, so that every tag type survives the trip.
 */
object ForCompoundNBT : KSerializer<CompoundTag> {
    /**
     * Declared as a primitive string, so any format sees a single string field.
     */
    override val descriptor = PrimitiveSerialDescriptor("ForCompoundNBT", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: CompoundTag) {
        // Writes the tag uncompressed into an in-memory buffer.
        val bytes = ByteArrayOutputStream().also { NbtIo.write(value, DataOutputStream(it)) }.toByteArray()
        encoder.encodeString(Base64.getEncoder().encodeToString(bytes))
    }

    /**
     * Malformed Base64 makes the JDK decoder throw IllegalArgumentException before any NBT is
     * read.
     */
    override fun deserialize(decoder: Decoder): CompoundTag =
        NbtIo.read(DataInputStream(ByteArrayInputStream(Base64.getDecoder().decode(decoder.decodeString()))))
}
