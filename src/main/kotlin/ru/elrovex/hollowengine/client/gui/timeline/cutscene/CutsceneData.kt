package ru.elrovex.hollowengine.client.gui.timeline.cutscene

import kotlinx.serialization.Serializable

/**
 * A whole cutscene: its nodes form a tree of groups whose leaves are tracks.
 */
@Serializable
data class CutsceneData(
    val name: String,
    val lengthSeconds: Float,
    val nodes: List<CutsceneNodeData>,
)

@Serializable
enum class CutsceneNodeKind { GROUP, TRACK }

/**
 * A GROUP holds children; a TRACK holds its track.
 */
@Serializable
data class CutsceneNodeData(
    val id: String,
    val name: String,
    val kind: CutsceneNodeKind,
    val children: List<CutsceneNodeData> = emptyList(),
    val track: CutsceneTrackData? = null,
)

/**
 * type names the animated property (for example "hollowengine:camera.fov"), valueType the kind of
 * its values ("vec3" or "float").
 */
@Serializable
data class CutsceneTrackData(
    val type: String,
    val valueType: String,
    val keyframes: List<CutsceneTrackKeyframeData>,
)

/**
 * time is in seconds from the start of the cutscene; easing names the curve into this keyframe.
 */
@Serializable
data class CutsceneTrackKeyframeData(
    val time: Float,
    val value: KeyframeSnapshot,
    val easing: String,
)

@Serializable
sealed interface KeyframeSnapshot {
    @Serializable
    data class Vec3fSnapshot(val x: Float, val y: Float, val z: Float) : KeyframeSnapshot

    @Serializable
    data class FloatSnapshot(val value: Float) : KeyframeSnapshot
}
