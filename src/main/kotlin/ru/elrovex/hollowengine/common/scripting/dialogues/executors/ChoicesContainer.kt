/*
 * Serializable wrapper so a collection of choice strings can be sent as one packet payload.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import kotlinx.serialization.Serializable

@Serializable
class ChoicesContainer(val choices: MutableCollection<String>)
