/*
 * Serializable record pairing mutable text and name strings with a fixed entity integer.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.dialogues

import kotlinx.serialization.Serializable

@Serializable
class SayContainer(
    var text: String = "",
    var name: String = "",
    val entity: Int
)
