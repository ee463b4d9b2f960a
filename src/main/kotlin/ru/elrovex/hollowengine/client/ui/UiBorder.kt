package ru.elrovex.hollowengine.client.ui

/**
 * A border around a rect; the default has no width.
 */
data class UiBorder(val width: Float = 0f, val color: UiColor = UiColor.White)
