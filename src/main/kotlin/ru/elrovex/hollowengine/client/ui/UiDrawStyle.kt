package ru.elrovex.hollowengine.client.ui

/**
 * How a shape is drawn; Fill paints its inside.
 */
sealed interface UiDrawStyle {
    data object Fill : UiDrawStyle
}
