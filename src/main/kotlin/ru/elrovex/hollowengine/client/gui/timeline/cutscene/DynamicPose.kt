/*
 * Camera waypoint: time, position, field of view, and roll defaulting to zero.
 */
package ru.elrovex.hollowengine.client.gui.timeline.cutscene

internal data class DynamicPose(
    val time: Float,
    val x: Float,
    val y: Float,
    val z: Float,
    val fov: Float,
    val roll: Float = 0f
)
