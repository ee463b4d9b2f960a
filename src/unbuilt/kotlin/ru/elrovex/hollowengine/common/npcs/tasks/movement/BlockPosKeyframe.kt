/*
 * Sends the NPC along a path to a block centre. The path is computed on the first tick and reused;
 * each tick passes it to m_26536_ with config.speed, fires the callbacks and advances timer.
 * isFinished also succeeds once m_20275_ to the centre is at most endDistance.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.world.level.pathfinder.Path
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

class BlockPosKeyframe(override val task: HollowNPCTask, override val config: NPCMovement.MoveConfig, x: Int, y: Int, z: Int) : MovementKeyframe {
    private val navigator = task.npc.npcEntity.m_21573_()
    val x = x + 0.5
    val y = y.toDouble()
    val z = z + 0.5
    var timer = 0F
    private var path: Path? = null

    override fun tick() {
        // If m_26524_ returns null, path stays null and the next tick tries again.
        if (path == null) path = navigator.m_26524_(x, y, z, 0)
        navigator.m_26536_(path, config.speed)

        if (navigator.m_26577_()) config.onStuck(task)
        if(timer >= config.timeOut && config.timeOut > 0) {
            config.onTimeout(task)
        }
        config.onTick(task)
        timer += 0.05f
    }

    override fun isFinished(): Boolean {
        return (navigator.m_26570_() != null && navigator.m_26571_() && task.npc.npcEntity.m_20096_()) || (timer >= config.timeOut && config.timeOut > 0) || task.npc.npcEntity.m_20275_(x, y, z) <= config.endDistance
    }
}
