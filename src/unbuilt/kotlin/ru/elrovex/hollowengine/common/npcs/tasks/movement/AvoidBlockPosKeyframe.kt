/*
 * Moves the NPC to a spot picked by DefaultRandomPos.m_148407_ around the centre of the given
 * block, and runs the config callbacks each tick. The path is chosen once and then reused. Each
 * tick passes it to m_26536_ with config.speed, fires onStuck, onTimeout and onTick, and advances
 * timer. isFinished ends the keyframe on navigator state or on the timeout.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.util.DefaultRandomPos
import net.minecraft.world.level.pathfinder.Path
import net.minecraft.world.phys.Vec3
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

class AvoidBlockPosKeyframe(override val task: HollowNPCTask, override val config: NPCMovement.MoveConfig, x: Int, y: Int, z: Int) : MovementKeyframe {
    private val navigator = task.npc.npcEntity.m_21573_()
    /**
     * x and z are shifted by 0.5 so the reference point is the block centre; y stays at the
     * block's base.
     */
    val x = x + 0.5
    val y = y.toDouble()
    val z = z + 0.5
    /**
     * Grows by 0.05 on each tick call, so a timeOut of 10 is reached after about 200 calls.
     */
    var timer = 0F
    private var path: Path? = null
    override fun tick() {
        if (path == null) {
            val random = DefaultRandomPos.m_148407_(task.npc.npcEntity as PathfinderMob, 16, 7, Vec3(x, y,z))
            // A null DefaultRandomPos result, or a null path, leaves path null and is retried next tick.
            if (random != null) path = navigator.m_26524_(random.f_82479_,random.f_82480_,random.f_82481_, 0)
        }
        navigator.m_26536_(path, config.speed)

        if (navigator.m_26577_()) config.onStuck(task)
        // onTimeout fires on every tick once the limit is reached, not just once. A timeOut of 0
        // or below turns the check off.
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
