/*
 * Holds one named, serializable syntax-highlighting color scheme: a shadow flag plus RGB integers
 * for token kinds, line numbers and background.
 */
package ru.elrovex.hollowengine.client.screen.scripting

import kotlinx.serialization.Serializable

/**
 * Colors are 0xRRGGBB with no alpha byte; when decoding, any missing field takes its default.
 */
@Serializable
data class SyntaxStyle(
    var title: String = "Monokai",
    var shadow: Boolean = true,
    var primary: Int = 0xF92472,
    var secondary: Int = 0x1DA6FF,
    var methods: Int = 0xFFE599,//functions
    var properties: Int = 0x67D8EF,
    var special: Int = 0x6AA84F,
    var strings: Int = 0xE7DB74,
    var comments: Int = 0x74705D,//comments
    var numbers: Int = 0xAC80FF,
    var other: Int = 0x6AA84F,

    var lineNumbers: Int = 0x90918B,
    var background: Int = 0x282923,
)
