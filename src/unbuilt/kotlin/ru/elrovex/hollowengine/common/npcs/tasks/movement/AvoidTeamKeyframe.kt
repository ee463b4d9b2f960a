/*
 * Same loop as the entity variant, but the reference point is the position of the team member
 * nearest to the NPC. That member is looked up again on each re-pick, so the NPC keeps away from
 * whichever member is closest at that moment.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.util.DefaultRandomPos
import net.minecraft.world.level.pathfinder.Path
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask
import ru.elrovex.hollowengine.common.scripting.story.StoryTeam

class AvoidTeamKeyframe(override val task: HollowNPCTask, override val config: NPCMovement.MoveConfig, val team: StoryTeam) : MovementKeyframe {
    private val navigator = task.npc.npcEntity.m_21573_()
    var timer = 0F
    var lastRecalc: Int = 0
    private var path: Path? = null

    override fun tick() {
        if (path == null || lastRecalc++ >= 20) {
            lastRecalc = 0
            // Requires the nearest member's mcPlayer to be non-null at every pick; otherwise the
            // !! throws a NullPointerException.
            val random = DefaultRandomPos.m_148407_(
                task.npc.npcEntity as PathfinderMob,
                16,
                7,
                team.nearestTo(task.npc).mcPlayer!!.m_20182_()
            )
            if (random != null) path = navigator.m_26524_(random.f_82479_, random.f_82480_, random.f_82481_, 0)
        }
        navigator.m_26536_(path, config.speed)

        if (navigator.m_26577_()) config.onStuck(task)
        if (timer >= config.timeOut && config.timeOut > 0) {
            config.onTimeout(task)
        }
        config.onTick(task)
        timer += 0.05f
    }

    override fun isFinished(): Boolean {
        // True when m_26570_ is non-null and both m_26571_ and the NPC's m_20096_ hold, or when
        // the timeout is on and has been reached.
        return (navigator.m_26570_() != null && navigator.m_26571_() && task.npc.npcEntity.m_20096_()) || (timer >= config.timeOut && config.timeOut > 0)
    }
}
