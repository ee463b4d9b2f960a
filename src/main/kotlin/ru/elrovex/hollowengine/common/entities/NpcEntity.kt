package ru.elrovex.hollowengine.common.entities

import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.level.Level
import ru.elrovex.hollowengine.common.attachments.components.NameplateMode
import ru.elrovex.hollowengine.common.npcs.HitboxMode

/** A scripted character drawn with [model]; its name is its custom name. */
class NpcEntity(level: Level, val model: String, var nameplateMode: NameplateMode?) : PathfinderMob(level) {
    var hitboxMode: HitboxMode? = null
}
