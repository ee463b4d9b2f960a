// Stand-in for the game's entities (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.entity

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import java.util.UUID

open class Entity(private var level: Level? = null) {
    var uuid: UUID = UUID.randomUUID()
    var x = 0.0
    var y = 0.0
    var z = 0.0
    var xRot = 0f
    var yRot = 0f
    var yRotO = 0f
    var fallDistance = 0f
    var isInvisible = false
    var customName: Component? = null
    var isRemoved = false
        private set

    /** Data that mods keep on the entity; saved and loaded with it. */
    val persistentData = CompoundTag()

    open val eyeHeight get() = 0.85f
    val eyePosition get() = Vec3(x, y + eyeHeight, z)
    open val server: MinecraftServer? get() = (level as? ServerLevel)?.server
    /**
     * Without a custom name this gives the class's simple name, where the game uses the entity
     * type's name.
     */
    open val displayName: Component? get() = customName ?: Component.literal(javaClass.simpleName)

    fun level(): Level = level!!
    protected fun changeLevel(to: Level) { level = to }
    fun blockPosition() = BlockPos.containing(x, y, z)

    fun setPos(x: Double, y: Double, z: Double) {
        this.x = x; this.y = y; this.z = z
    }

    fun distanceToSqr(x: Double, y: Double, z: Double): Double {
        val dx = this.x - x; val dy = this.y - y; val dz = this.z - z
        return dx * dx + dy * dy + dz * dz
    }

    fun discard() {
        isRemoved = true
        level?.entities?.remove(this)
    }

    /**
     * Only the persistent data is written here; the game also saves position, rotation, UUID and
     * the rest of the entity's state.
     */
    fun saveWithoutId(tag: CompoundTag): CompoundTag {
        tag.put("PersistentData", persistentData.copy())
        return tag
    }

    fun load(tag: CompoundTag) {
        val saved = tag.getCompound("PersistentData")
        persistentData.allKeys.toList().forEach { persistentData.remove(it) }
        saved.allKeys.forEach { persistentData.put(it, saved.get(it)!!.copy()) }
    }
}

open class LivingEntity(level: Level?) : Entity(level) {
    var yBodyRot = 0f
    var yHeadRot = 0f
    var yBodyRotO = 0f
    var yHeadRotO = 0f
}

open class Mob(level: Level?) : LivingEntity(level) {
    private var noAi = false
    fun setNoAi(noAi: Boolean) { this.noAi = noAi }
}

open class PathfinderMob(level: Level?) : Mob(level)
