/*
 * Builds a camera-only cutscene around a center point (cx, cy, cz) for "capsule", "lava_machine"
 * or any other mode string, which gets a default sweep. Each mode picks a fixed list of
 * DynamicPose waypoints. buildFrame turns each pose into a position plus a pitch/yaw/roll that
 * aims at the center, raised by a height that depends on the mode. Position, rotation and FOV
 * keyframes share the pose times and "easeInOutSine" easing, and buildTrack wraps each list as a
 * TRACK node under one "camera" GROUP.
 */
package ru.elrovex.hollowengine.client.gui.timeline.cutscene

import net.minecraft.client.Minecraft
import net.minecraft.world.phys.Vec3
import kotlin.math.atan2
import kotlin.math.sqrt

fun buildCutscene(mode: String, cx: Float, cy: Float, cz: Float): CutsceneData {
    val player = Minecraft.getInstance().player
    // With no local player, the default route starts and ends at the center point instead of the
    // player's eye.
    val eye = player?.eyePosition ?: Vec3(cx.toDouble(), cy.toDouble(), cz.toDouble())
    // Aim height: "capsule" looks 1.15 above cy, "lava_machine" looks 1.5 above it, and every
    // other mode looks 1.0 above it.
    val targetY = cy + when (mode) {
        "capsule" -> 1.15f
        "lava_machine" -> 1.5f
        else -> 1.0f
    }

    // Times ascend in every list; the optional seventh argument is roll, which is 0 when left out.
    val poses = when (mode) {
        "capsule" -> listOf(
            DynamicPose(0f, cx + 0.50f, cy + 1.58f, cz + 0.50f, 74f),
            DynamicPose(0.9f, cx + 0.46f, cy + 1.53f, cz + 0.52f, 68f, -1.0f),
            DynamicPose(2.5f, cx + 0.55f, cy + 1.48f, cz + 0.46f, 64f, 1.2f),
            DynamicPose(4.8f, cx + 0.48f, cy + 1.57f, cz + 0.54f, 69f, -0.8f),
            DynamicPose(6.8f, cx + 0.57f, cy + 1.52f, cz + 0.43f, 76f, 1.8f),
            DynamicPose(8f, cx + 0.50f, cy + 1.56f, cz + 0.50f, 72f)
        )

        "lava_machine" -> listOf(
            DynamicPose(0f, cx + 12f, cy + 6f, cz, 68f),
            DynamicPose(1.5f, cx + 7f, cy + 9f, cz + 10f, 61f, -1.3f),
            DynamicPose(3.1f, cx - 9f, cy + 7f, cz + 8f, 55f, 1.3f),
            DynamicPose(4.8f, cx - 11f, cy + 5f, cz - 5f, 58f, -1.0f),
            DynamicPose(6.5f, cx - 1f, cy + 13f, cz - 11f, 52f, 1.1f),
            DynamicPose(8.2f, cx + 10f, cy + 8f, cz - 5f, 57f, -0.7f),
            DynamicPose(10f, cx + 8f, cy + 4f, cz - 7f, 64f)
        )

        else -> listOf(
            DynamicPose(0f, eye.x.toFloat(), eye.y.toFloat(), eye.z.toFloat(), 72f),
            DynamicPose(1f, cx + 7f, cy + 5f, cz + 2f, 62f),
            DynamicPose(2.4f, cx - 3f, cy + 6f, cz + 7f, 56f, 1.0f),
            DynamicPose(3.8f, cx - 7f, cy + 4f, cz - 2f, 60f, -1.0f),
            DynamicPose(5f, eye.x.toFloat(), eye.y.toFloat(), eye.z.toFloat(), 72f)
        )
    }

    // The length comes from the last pose, so the latest time must stay at the end of each list;
    // for example, "lava_machine" lasts 10 seconds.
    val durationSec = poses.last().time
    val positionKf = poses.map { pose ->
        val (position, _) = buildFrame(cx, targetY, cz, pose)
        CutsceneTrackKeyframeData(pose.time, position, "easeInOutSine")
    }
    // buildFrame runs a second time here for the rotation half; it depends only on its arguments,
    // so both passes agree pose by pose.
    val rotationKf = poses.map { pose ->
        val (_, rotation) = buildFrame(cx, targetY, cz, pose)
        CutsceneTrackKeyframeData(pose.time, rotation, "easeInOutSine")
    }
    val fovKf = poses.map { pose ->
        CutsceneTrackKeyframeData(pose.time, KeyframeSnapshot.FloatSnapshot(pose.fov), "easeInOutSine")
    }

    return CutsceneData(
        name = "FrozenWille: $mode",
        lengthSeconds = durationSec,
        nodes = listOf(
            CutsceneNodeData(
                id = "camera",
                name = "Camera",
                kind = CutsceneNodeKind.GROUP,
                children = listOf(
                    buildTrack("camera.position", "Position", "hollowengine:camera.position", "vec3", positionKf),
                    buildTrack("camera.rotation", "Rotation", "hollowengine:camera.rotation", "vec3", rotationKf),
                    buildTrack("camera.fov", "FOV", "hollowengine:camera.fov", "float", fovKf)
                )
            )
        )
    )
}

// Camera position of the pose and a rotation that looks at the target point
private fun buildFrame(cx: Float, targetY: Float, cz: Float, pose: DynamicPose): Pair<KeyframeSnapshot.Vec3fSnapshot, KeyframeSnapshot.Vec3fSnapshot> {
    val dx = cx - pose.x
    val dy = targetY - pose.y
    val dz = cz - pose.z

    val horizontal = sqrt(dx * dx + dz * dz)
    // Pitch is positive when the camera looks down: a pose 4 above the target and 3 away
    // horizontally gives dy = -4 and pitch = +53.13.
    val pitch = Math.toDegrees((-atan2(dy, horizontal)).toDouble()).toFloat()
    // Yaw 0 faces +z; a camera at +12 on x from the target (dx = -12, dz = 0) gets yaw atan2(12,
    // 0) = 90.
    val yaw = Math.toDegrees(atan2((-dx).toDouble(), dz.toDouble())).toFloat()

    return KeyframeSnapshot.Vec3fSnapshot(pose.x, pose.y, pose.z) to
            KeyframeSnapshot.Vec3fSnapshot(pitch, yaw, pose.roll)
}

/**
 * Wraps keyframes as a TRACK node whose valueType matches the snapshot kind in frames.
 */
private fun buildTrack(
    id: String,
    name: String,
    type: String,
    valueType: String,
    frames: List<CutsceneTrackKeyframeData>
) = CutsceneNodeData(
    id = id,
    name = name,
    kind = CutsceneNodeKind.TRACK,
    track = CutsceneTrackData(
        type = type,
        valueType = valueType,
        keyframes = frames
    )
)
