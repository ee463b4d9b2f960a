/*
 * A width and height pair, compared and copied by value as a data class.
 */
package ru.elrovex.hollowengine.client.ui.shape

data class UiShapeSize(val width: Float, val height: Float)
