/*
 * Works like the block variant, but the spot is picked around the entity's current position from
 * m_20182_. It is picked again every so often, so the target keeps up with a moving entity. Each
 * tick then feeds the path to m_26536_, fires the config callbacks and advances timer.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.util.DefaultRandomPos
import net.minecraft.world.level.pathfinder.Path
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

class AvoidEntityKeyframe(override val task: HollowNPCTask, override val config: NPCMovement.MoveConfig, val entity: Entity) : MovementKeyframe {
    private val navigator = task.npc.npcEntity.m_21573_()
    var timer = 0F
    /**
     * Counts ticks since the last pick. Because of the post-increment in the check, a new pick
     * comes 21 ticks after the previous one.
     */
    var lastRecalc: Int = 0
    private var path: Path? = null


    override fun tick() {
        // When path is null the || short-circuits and lastRecalc is not incremented. If m_148407_
        // returns null, the previous path, if any, stays in use.
        if (path == null || lastRecalc++ >= 20) {
            lastRecalc = 0

            val random = DefaultRandomPos.m_148407_(task.npc.npcEntity as PathfinderMob, 16, 7, entity.m_20182_())
            if(random != null) path = navigator.m_26524_(random.f_82479_,random.f_82480_,random.f_82481_, 0)
        }
        navigator.m_26536_(path, config.speed)

        if (navigator.m_26577_()) config.onStuck(task)
        if(timer >= config.timeOut && config.timeOut > 0) {
            config.onTimeout(task)
        }
        config.onTick(task)
        timer += 0.05f
    }

    override fun isFinished(): Boolean {
        return (navigator.m_26570_() != null && navigator.m_26571_() && task.npc.npcEntity.m_20096_()) || (timer >= config.timeOut && config.timeOut > 0)
    }
}
