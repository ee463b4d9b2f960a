/*
 * Follows an entity by asking m_6570_ for a fresh path to it on every tick, so the route keeps up
 * as the entity moves. The callbacks and timer work as in the other keyframes. isFinished also
 * succeeds once m_20280_ to the entity is at most endDistance.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.world.entity.Entity
import net.minecraft.world.level.pathfinder.Path
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

class EntityKeyframe(override val task: HollowNPCTask, override val config: NPCMovement.MoveConfig, val entity: Entity) : MovementKeyframe {
    private val navigator = task.npc.npcEntity.m_21573_()
    var timer = 0F
    private var path: Path? = null

    override fun tick() {
        // The path is rebuilt every tick with no throttle, unlike the 21-tick re-pick in the avoid
        // keyframes.
        path = navigator.m_6570_(entity, 0)
        navigator.m_26536_(path, config.speed)

        if (navigator.m_26577_()) config.onStuck(task)
        if(timer >= config.timeOut && config.timeOut > 0) {
            config.onTimeout(task)
        }
        config.onTick(task)
        timer += 0.05f
    }

    override fun isFinished(): Boolean {
        return (navigator.m_26570_() != null && navigator.m_26571_() && task.npc.npcEntity.m_20096_()) || (timer >= config.timeOut && config.timeOut > 0) || task.npc.npcEntity.m_20280_(entity) <= config.endDistance
    }
}
