package ru.elrovex.hollowengine.client.ui.layout

/**
 * A rectangle in UI units: its top-left corner and its size.
 */
data class UiRect(val x: Float, val y: Float, val width: Float, val height: Float)
