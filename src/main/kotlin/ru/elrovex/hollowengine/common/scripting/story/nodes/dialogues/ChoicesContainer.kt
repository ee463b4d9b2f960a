/*
 * Serializable holder for an ordered list of choice strings.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.dialogues

import kotlinx.serialization.Serializable

@Serializable
class ChoicesContainer(
    val choices: List<String>
)
