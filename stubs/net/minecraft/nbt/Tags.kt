// Stand-in for the game's NBT tags (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.nbt

import com.mojang.serialization.DynamicOps
import java.io.DataInput
import java.io.DataOutput

sealed interface Tag {
    val id: Byte
    val asString: String
    fun copy(): Tag

    companion object {
        const val TAG_BYTE: Byte = 1
        const val TAG_INT: Byte = 3
        const val TAG_LONG: Byte = 4
        const val TAG_DOUBLE: Byte = 6
        const val TAG_STRING: Byte = 8
        const val TAG_LIST: Byte = 9
        const val TAG_COMPOUND: Byte = 10
    }
}

sealed class NumericTag(private val number: Number, override val id: Byte, private val suffix: String) : Tag {
    val asNumber get() = number
    override val asString get() = number.toString()
    override fun copy() = this
    override fun toString() = "$number$suffix"
    override fun equals(other: Any?) = other is NumericTag && other.id == id && other.number == number
    override fun hashCode() = number.hashCode()
}

class ByteTag private constructor(value: Byte) : NumericTag(value, Tag.TAG_BYTE, "b") {
    companion object {
        @JvmStatic
        fun valueOf(value: Boolean) = ByteTag(if (value) 1 else 0)
    }
}

class IntTag private constructor(value: Int) : NumericTag(value, Tag.TAG_INT, "") {
    companion object {
        @JvmStatic
        fun valueOf(value: Int) = IntTag(value)
    }
}

class LongTag private constructor(value: Long) : NumericTag(value, Tag.TAG_LONG, "L") {
    companion object {
        @JvmStatic
        fun valueOf(value: Long) = LongTag(value)
    }
}

class DoubleTag private constructor(value: Double) : NumericTag(value, Tag.TAG_DOUBLE, "d") {
    companion object {
        @JvmStatic
        fun valueOf(value: Double) = DoubleTag(value)
    }
}

class StringTag private constructor(private val value: String) : Tag {
    override val id get() = Tag.TAG_STRING
    override val asString get() = value
    override fun copy() = this
    override fun toString() = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    override fun equals(other: Any?) = other is StringTag && other.value == value
    override fun hashCode() = value.hashCode()

    companion object {
        @JvmStatic
        fun valueOf(value: String) = StringTag(value)
    }
}

/**
 * Any tag can be added to this stub's list whatever the others' types, while the game's ListTag
 * keeps one element type and refuses a tag of another.
 */
class ListTag : ArrayList<Tag>(), Tag {
    override val id get() = Tag.TAG_LIST
    override val asString get() = toString()
    override fun copy() = ListTag().also { list -> forEach { list.add(it.copy()) } }
    override fun toString() = joinToString(",", "[", "]")
}

class CompoundTag : Tag {
    private val tags = LinkedHashMap<String, Tag>()

    override val id get() = Tag.TAG_COMPOUND
    override val asString get() = toString()
    val allKeys: Set<String> get() = tags.keys

    fun put(key: String, tag: Tag): Tag? = tags.put(key, tag)
    fun get(key: String): Tag? = tags[key]
    fun contains(key: String) = key in tags
    fun remove(key: String) { tags.remove(key) }

    fun putString(key: String, value: String) { tags[key] = StringTag.valueOf(value) }
    fun putInt(key: String, value: Int) { tags[key] = IntTag.valueOf(value) }
    fun putLong(key: String, value: Long) { tags[key] = LongTag.valueOf(value) }
    fun putDouble(key: String, value: Double) { tags[key] = DoubleTag.valueOf(value) }
    fun putBoolean(key: String, value: Boolean) { tags[key] = ByteTag.valueOf(value) }

    // Like the game: a missing key or a tag of another type reads as the type's empty value.
    fun getString(key: String) = (tags[key] as? StringTag)?.asString ?: ""
    fun getInt(key: String) = (tags[key] as? NumericTag)?.asNumber?.toInt() ?: 0
    fun getLong(key: String) = (tags[key] as? NumericTag)?.asNumber?.toLong() ?: 0L
    fun getDouble(key: String) = (tags[key] as? NumericTag)?.asNumber?.toDouble() ?: 0.0
    fun getBoolean(key: String) = getInt(key) != 0
    fun getCompound(key: String) = tags[key] as? CompoundTag ?: CompoundTag()

    /** The list under key when its elements are of the given type (or it is empty), else an empty list. */
    fun getList(key: String, type: Int): ListTag {
        val list = tags[key] as? ListTag ?: return ListTag()
        return if (list.isEmpty() || list.all { it.id.toInt() == type }) list else ListTag()
    }

    override fun copy() = CompoundTag().also { copy -> tags.forEach { (k, v) -> copy.tags[k] = v.copy() } }
    override fun toString() = tags.entries.joinToString(",", "{", "}") { (k, v) -> "$k:$v" }
    override fun equals(other: Any?) = other is CompoundTag && other.tags == tags
    override fun hashCode() = tags.hashCode()
}

/** The NBT format for encoders. */
class NbtOps private constructor() : DynamicOps<Tag> {
    /**
     * This stub's body defines none of the conversions between values and tags that the game's
     * NbtOps carries out.
     */
    companion object {
        @JvmField
        val INSTANCE = NbtOps()
    }
}

/** The game's binary NBT: a compound with its entries, each a type id, a name and a payload. */
object NbtIo {
    /**
     * The game's NbtIo puts a type byte and a name ahead of the root compound; this stub writes
     * and reads the compound's entries alone, so its bytes are not the game's file layout.
     */
    @JvmStatic
    fun write(tag: CompoundTag, out: DataOutput) = writePayload(tag, out)

    @JvmStatic
    fun read(input: DataInput): CompoundTag = readPayload(Tag.TAG_COMPOUND, input) as CompoundTag

    private fun writePayload(tag: Tag, out: DataOutput) {
        when (tag) {
            is ByteTag -> out.writeByte(tag.asNumber.toInt())
            is IntTag -> out.writeInt(tag.asNumber.toInt())
            is LongTag -> out.writeLong(tag.asNumber.toLong())
            is DoubleTag -> out.writeDouble(tag.asNumber.toDouble())
            is StringTag -> out.writeUTF(tag.asString)
            is ListTag -> {
                out.writeByte(tag.firstOrNull()?.id?.toInt() ?: 0)
                out.writeInt(tag.size)
                tag.forEach { writePayload(it, out) }
            }
            is CompoundTag -> {
                tag.allKeys.forEach { key ->
                    val entry = tag.get(key)!!
                    out.writeByte(entry.id.toInt()); out.writeUTF(key); writePayload(entry, out)
                }
                out.writeByte(0)
            }
        }
    }

    private fun readPayload(id: Byte, input: DataInput): Tag = when (id) {
        // Any non-zero byte comes back as 1 here, because this stub's ByteTag holds only booleans;
        // the game's ByteTag keeps the byte as read.
        Tag.TAG_BYTE -> ByteTag.valueOf(input.readByte() != 0.toByte())
        Tag.TAG_INT -> IntTag.valueOf(input.readInt())
        Tag.TAG_LONG -> LongTag.valueOf(input.readLong())
        Tag.TAG_DOUBLE -> DoubleTag.valueOf(input.readDouble())
        Tag.TAG_STRING -> StringTag.valueOf(input.readUTF())
        Tag.TAG_LIST -> {
            val type = input.readByte()
            ListTag().apply { repeat(input.readInt()) { add(readPayload(type, input)) } }
        }
        Tag.TAG_COMPOUND -> CompoundTag().apply {
            while (true) {
                val type = input.readByte()
                if (type == 0.toByte()) break
                put(input.readUTF(), readPayload(type, input))
            }
        }
        else -> throw IllegalArgumentException("Unknown tag type $id")
    }
}
