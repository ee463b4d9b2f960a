package ru.elrovex.hollowengine.client.ui.shape

/**
 * An outline that a canvas fills or strokes inside a rect.
 */
interface Shape
