import kotlin.script.experimental.jvm.runCompiledScript
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtOps
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import ru.elrovex.hollowengine.common.npcs.items.ItemFilter
import ru.elrovex.hollowengine.common.npcs.items.itemFilter
import ru.elrovex.hollowengine.common.scripting.annotations.SharedScript

@SharedScript
class Photos {
    val PHOTOGRAPH_COMPONENT = "exposure:photograph_frame"
    val FILM_COMPONENT = "exposure:film_frames"

    /**
     * Returns null when the stack has no component registered under id, or when encoding it to NBT
     * fails.
     */
    fun ItemStack.componentTag(id: String): Tag? {
        val key = ResourceLocation.parse(id)
        val component = this.components.firstOrNull {
            BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(it.type()) == key
        } ?: return null

        // Encoding failures yield null instead of propagating
        return runCatching { component.encodeValue(NbtOps.INSTANCE).result().orElse(null) }.getOrNull()
    }

    /** All photo frames held by a single photograph or a film roll (Exposure). */
    fun ItemStack.photoFrames(): List<PhotoFrame> {
        (this.componentTag(PHOTOGRAPH_COMPONENT) as? CompoundTag)?.let { return listOf(PhotoFrame(it)) }
        // A photograph component wins: a stack carrying it yields only that one frame, and the
        // film component is read only when it is absent.
        val film = this.componentTag(FILM_COMPONENT) as? ListTag ?: return emptyList()

        // List entries that are not compounds are dropped rather than failing the whole roll.
        return film.filterIsInstance<CompoundTag>().map(::PhotoFrame)
    }

    /** Filter that matches a photograph stack actually containing a photo satisfying [spec]. */
    fun photoFilter(spec: PhotoSpec): ItemFilter = itemFilter { stack ->
        stack.photoFrames().any { spec.accepts(it) }
    }

    /**
     * Build a photo specification. Each call narrows it further (all conditions must hold).
     */
    fun photoSpec(block: PhotoSpec.() -> Unit): PhotoSpec = PhotoSpec().apply(block)

    /** Most recent photo across all photographs/films carried by the player. */
    fun ServerPlayer.latestPhotoFrame(): PhotoFrame? =
        this.inventory.items.asSequence()
            .flatMap { it.photoFrames() }
            .maxByOrNull { it.timestamp }

    /** Registry id of a biome translated into a readable phrase (fallback is the raw id). */
    fun biomeName(id: String): String {
        // An empty id gives an empty phrase instead of a translation lookup.
        if (id.isEmpty()) return ""

        // An id that does not parse is returned unchanged.
        val location = runCatching { ResourceLocation.parse(id) }.getOrNull() ?: return id

        // For example "minecraft:plains" looks up the key "biome.minecraft.plains".
        return Component.translatable("biome.${location.namespace}.${location.path}").string
    }

    /** Distinct non-empty names of the entities recorded in a frame. */
    fun PhotoFrame.subjectNames(): List<String> = this.entities.map { it.name }.filter { it.isNotEmpty() }.distinct()

    class EntityInFrame(val tag: CompoundTag) {
        val id: String
            get() = tag.getString("id")

        val name: String
            get() = tag.getString("name")

        val distance: Double
            get() = tag.getDouble("distance")
    }

    class PhotoFrame(val tag: CompoundTag) {
        /**
         * Read again on every access; a missing "extra_data" gives an empty compound, so biome and
         * dimension read "", numbers 0 and flags false.
         */
        private val extra: CompoundTag
            get() = tag.getCompound("extra_data")

        val photographer: String
            get() = tag.getCompound("photographer").getString("name")

        val biome: String
            get() = extra.getString("biome")

        val dimension: String
            get() = extra.getString("dimension")

        /**
         * Frames without a timestamp read 0 and rank oldest in latestPhotoFrame; on equal
         * timestamps maxByOrNull keeps the first frame found.
         */
        val timestamp: Long
            get() = extra.getLong("timestamp")

        val lightLevel: Int
            get() = extra.getInt("light_level")

        val inCave: Boolean
            get() = extra.getBoolean("in_cave")

        val selfie: Boolean
            get() = extra.getBoolean("selfie")

        /**
         * Only string entries are requested; a list stored with another element type reads as
         * empty.
         */
        val structures: List<String>
            get() = extra.getList("structures", Tag.TAG_STRING.toInt()).map { it.asString }

        val entities: List<EntityInFrame>
            get() = tag.getList("entities_in_frame", Tag.TAG_COMPOUND.toInt()).filterIsInstance<CompoundTag>()
                .map { EntityInFrame(it) }
    }

    /** Builder of photo conditions; a frame is accepted when all of them hold. */
    class PhotoSpec {
        /**
         * Kept in insertion order, so requirements lists descriptions in the order the builder
         * calls ran; repeated calls add duplicates.
         */
        private val conditions = mutableListOf<Pair<String, (PhotoFrame) -> Boolean>>()

        /** Human-readable list of the collected conditions. */
        val requirements: List<String>
            get() = conditions.map { it.first }

        private fun require(description: String, condition: (PhotoFrame) -> Boolean) {
            conditions.add(description to condition)
        }

        /** A frame containing an entity with [id] no farther than [within] blocks. */
        fun entity(id: String, within: Double = 32.0, description: String = id) {
            // The distance bound is inclusive, so an entity at exactly within blocks counts.
            require("в кадре $description") { frame -> frame.entities.any { it.id == id && it.distance <= within } }
        }

        /** A frame containing at least one of [ids] no farther than [within] blocks. */
        fun anyEntity(ids: Array<String>, within: Double = 32.0, description: String = "нужная цель") {
            require("в кадре $description") { frame -> frame.entities.any { it.id in ids && it.distance <= within } }
        }

        /** A frame with any entity whose id starts with [prefix]. */
        fun entityFrom(prefix: String, within: Double = 32.0, description: String = prefix) {
            require("в кадре $description") { frame -> frame.entities.any { it.id.startsWith(prefix) && it.distance <= within } }
        }

        /** A frame taken inside the structure with id [id]. */
        fun structure(id: String, description: String = id) {
            // Requires an exact id match; prefixes are not matched here.
            require("снято внутри: $description") { frame -> frame.structures.contains(id) }
        }

        /** A frame inside any of [ids]. */
        fun anyStructure(vararg ids: String, label: String = "нужное место") {
            require("снято внутри: $label") { frame -> frame.structures.any { it in ids } }
        }

        /** A frame taken in biome [id]. */
        fun biome(id: String, description: String = id) {
            require("снято в биоме: $description") { frame -> frame.biome == id }
        }

        /** A frame taken in dimension [id]. */
        fun dimension(id: String, description: String = id) {
            require("снято в измерении: $description") { frame -> frame.dimension == id }
        }

        /** A player within [within] blocks present in the photo. */
        fun playerInFrame(within: Double = 32.0) {
            // Matches any recorded player entity in range; names are not compared.
            require("в кадре должны быть вы") { frame -> frame.entities.any { it.id == "minecraft:player" && it.distance <= within } }
        }

        /** A frame taken in selfie mode. */
        fun selfie() {
            require("снято в режиме селфи") { it.selfie }
        }

        /** A shot taken underground/in a cave. */
        fun inCave() {
            require("снято под землёй") { it.inCave }
        }

        /** A dim photo: light level below [light]. */
        fun darkerThan(light: Int) {
            // Strict comparison: darkerThan(7) accepts light levels 0 to 6.
            require("снято в темноте") { frame -> frame.lightLevel < light }
        }

        /**
         * With no conditions added, this accepts every frame, because all() of an empty list is
         * true.
         */
        internal fun accepts(frame: PhotoFrame): Boolean = conditions.all { it.second(frame) }
    }

    companion object {

        @JvmStatic
        fun main(args: Array<String>) {
            runCompiledScript(Photos::class.java, *args)
        }
    }

}
