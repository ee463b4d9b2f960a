/*
 * Walks the NPC backwards to a block centre without building a path. Each tick it turns the NPC,
 * sets a negative speed and gives it a velocity toward the target. It also calls m_24901_ on the
 * m_21569_ helper when the target is above stepHeight nearby, or when the NPC sits inside the
 * collision shape of a block outside two tags. Callbacks and timer work as in the other keyframes.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.tags.BlockTags
import net.minecraft.util.Mth
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.level.block.state.BlockState
import ru.elrovex.hollowengine.common.entities.NPCEntity
import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

class BackMovementKeyframe(
    override val task: HollowNPCTask,
    override val config: NPCMovement.MoveConfig,
    x: Int,
    y: Int,
    z: Int
) : MovementKeyframe {
    val mob: NPCEntity = task.npc.npcEntity
    private val navigator = task.npc.npcEntity.m_21573_()
    val x = x + 0.5
    val y = y.toDouble()
    val z = z + 0.5
    var timer = 0F

    override fun tick() {
        val dx = x - mob.m_20185_()
        val dz = z - mob.m_20189_()

        val dy = y - mob.m_20186_()
        // squared distance to the target
        val dist = dx * dx + dy * dy + dz * dz

        // Below this squared distance the NPC counts as arrived. The rest of the tick is skipped,
        // including the callbacks and the timer, so the timeout cannot advance while the NPC stays
        // here.
        if(dist < 2.5000003E-7) {
            mob.m_21564_(0f)
            return
        }

        // face away from the target and walk backwards towards it
        val yRot = (Mth.m_14136_(dz, dx) * 57.2957763671875).toFloat() + 90f
        // rotlerp caps the turn at 90 degrees per tick, so a half turn takes two ticks.
        mob.m_146922_(rotlerp(mob.m_146908_(), yRot, 90F))

        // The value passed is negative; for example, speed 1.0 and an attribute of 0.25 give
        // -0.25.
        mob.m_7910_(-(config.speed * mob.m_21133_(Attributes.f_22279_)).toFloat())
        // The horizontal parts point towards the target, at most the speed in size and less within
        // a block of it; the vertical part is kept.
        val horizontal = Math.sqrt(dx * dx + dz * dz).coerceAtLeast(1.0)
        mob.m_20334_(
            dx / horizontal * -mob.m_6113_(),
            mob.m_20184_().f_82480_,
            dz / horizontal * -mob.m_6113_()
        )

        val blockpos: BlockPos = mob.m_142538_()
        val blockstate: BlockState = mob.f_19853_.m_8055_(blockpos)
        val voxelshape = blockstate.m_60812_(mob.f_19853_, blockpos)

        // The first branch compares the squared horizontal distance against max(1, m_20205_()),
        // which is not squared. The second branch needs a non-empty shape whose top is above the
        // NPC's y and a block in neither tag.
        if (dy > mob.stepHeight  && dx * dx + dz * dz < 1.0f.coerceAtLeast(mob.m_20205_())
            || !voxelshape.m_83281_() && mob.m_20186_() < voxelshape.m_83297_(Direction.Axis.Y) + blockpos.m_123342_() && !blockstate.m_204336_(BlockTags.f_13103_) && !blockstate.m_204336_(
                BlockTags.f_13039_
            )
        ) {
            mob.m_21569_().m_24901_()
        }

        if (navigator.m_26577_()) config.onStuck(task)
        if (timer >= config.timeOut && config.timeOut > 0) {
            config.onTimeout(task)
        }
        config.onTick(task)
        timer += 0.05f
    }

    /**
     * Clamps the change from m_14177_ to ±pMaximumChange, then wraps the result into 0..360 with a
     * single add or subtract. For example, a change of 30 from 350 gives 380, which becomes 20.
     */
    protected fun rotlerp(pSourceAngle: Float, pTargetAngle: Float, pMaximumChange: Float): Float {
        var change = Mth.m_14177_(pTargetAngle - pSourceAngle)
        if (change > pMaximumChange) change = pMaximumChange
        if (change < -pMaximumChange) change = -pMaximumChange

        var angle = pSourceAngle + change
        if (angle < 0) angle += 360.0f
        else if (angle > 360.0f) angle -= 360.0f

        return angle
    }

    override fun isFinished(): Boolean {
        // Besides the navigator and timeout checks, the keyframe also ends once m_20275_ to the
        // block centre is at most endDistance.
        return (navigator.m_26570_() != null && navigator.m_26571_() && task.npc.npcEntity.m_20096_()) || (timer >= config.timeOut && config.timeOut > 0) || task.npc.npcEntity.m_20275_(x, y, z) <= config.endDistance
    }
}
