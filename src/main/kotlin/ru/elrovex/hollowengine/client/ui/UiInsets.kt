/*
 * Holds four edge offsets, with zero as a shared all-zero value.
 */
package ru.elrovex.hollowengine.client.ui

data class UiInsets(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    companion object {
        val zero = UiInsets(0f, 0f, 0f, 0f)
    }
}
