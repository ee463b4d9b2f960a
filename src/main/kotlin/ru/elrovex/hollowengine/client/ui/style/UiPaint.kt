package ru.elrovex.hollowengine.client.ui.style

import ru.elrovex.hollowengine.client.ui.UiColor

/**
 * What a rect or shape is filled with.
 */
data class UiPaint(val color: UiColor)
