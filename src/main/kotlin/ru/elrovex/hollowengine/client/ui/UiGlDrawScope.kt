package ru.elrovex.hollowengine.client.ui

/**
 * Raw drawing into a rect of the screen, handed to [UiCanvasDrawScope.drawGl].
 */
interface UiGlDrawScope
