package ru.elrovex.hollowengine.client.ui.shape

/**
 * The path data of an SVG document, drawn scaled into a rect.
 */
class UiSvgPathDocument(val pathData: String)
