/*
 * Builds a camera path as a list of segments, each paired with the number of ticks it lasts.
 * Callers append segments in play order with spline or point.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.camera

import com.mojang.math.Vector3d
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import ru.elrovex.hc.client.utils.math.Interpolation
import ru.elrovex.hollowengine.common.story.CameraNode
import ru.elrovex.hollowengine.common.story.SimpleNode
import ru.elrovex.hollowengine.common.story.SplineNode

class CameraPath {
    val cameraNodes: ArrayList<Pair<Int, CameraNode>> = ArrayList()
    /**
     * Sums every segment's duration, so segments of 20 and 40 give 60.
     */
    val time get() = cameraNodes.sumOf { it.first }

    fun spline(time: Int, startRot: Vec2, endRot: Vec2, points: Array<Vec3>, interpolation: Interpolation = Interpolation.LINEAR) {
        // The points are converted component by component into a fresh array, so later changes to
        // the caller's array do not reach the node.
        val node = SplineNode(startRot, endRot, points.map { Vector3d(it.m_7096_(), it.m_7098_(), it.m_7094_()) }
            .toTypedArray().copyOf(), interpolation)
        cameraNodes.add(time to node)
    }

    /**
     * Adds a segment between two fixed points with start and end rotations, stored as a
     * SimpleNode.
     */
    fun point(time: Int, startRot: Vec2, endRot: Vec2, point1: Vec3, point2: Vec3) {
        val node = SimpleNode(
            Vector3d(point1.m_7096_(), point1.m_7098_(), point1.m_7094_()),
            Vector3d(point2.m_7096_(), point2.m_7098_(), point2.m_7094_()),
            startRot,
            endRot
        )
        cameraNodes.add(time to node)
    }
}
