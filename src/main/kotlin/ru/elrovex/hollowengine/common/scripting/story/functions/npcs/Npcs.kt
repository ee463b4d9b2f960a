package ru.elrovex.hollowengine.common.scripting.story.functions.npcs

import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3
import ru.elrovex.hollowengine.common.attachments.components.NameplateMode
import ru.elrovex.hollowengine.common.entities.NpcEntity
import ru.elrovex.hollowengine.common.utils.getCurrentServer

fun pos(x: Double, y: Double, z: Double) = Vec3(x, y, z)

/** Turns an NPC to [yaw] and [pitch]. */
fun rotation(yaw: Float, pitch: Float): NpcEntity.() -> Unit = {
    yRot = yaw
    xRot = pitch
}

/** Seconds in server ticks. */
val Int.sec get() = this * 20

/** Spawns an NPC named [name] at [pos] in the level [world] of the running server. */
fun npc(
    pos: Vec3,
    name: String,
    model: String,
    props: NpcEntity.() -> Unit = {},
    world: String = "minecraft:overworld",
    nameplateMode: NameplateMode? = null,
): NpcEntity {
    val key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(world))
    val level = getCurrentServer().getLevel(key) ?: error("No level $world")
    return NpcEntity(level, model, nameplateMode).apply {
        setPos(pos.x, pos.y, pos.z)
        customName = Component.literal(name)
        props()
        level.addFreshEntity(this)
    }
}
