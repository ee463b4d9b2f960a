/*
 * Sealed contract for movement keyframes; implementers must sit in this package and module.
 */
package ru.elrovex.hollowengine.common.npcs.tasks.movement

import ru.elrovex.hollowengine.common.npcs.tasks.HollowNPCTask

sealed interface MovementKeyframe {
    val config: NPCMovement.MoveConfig
    val task: HollowNPCTask

    fun tick()
    fun isFinished(): Boolean
}
