package ru.elrovex.hollowengine.client.ui

/**
 * A colour as one 0xAARRGGBB int.
 */
@JvmInline
value class UiColor(val argb: Int) {
    companion object {
        fun fromArgb(argb: Int) = UiColor(argb)

        val White = fromArgb(0xFFFFFFFF.toInt())

        /** The same colour as [White]; a JVM name of its own, as both names differ only in case. */
        @get:JvmName("getWhiteColor")
        val white get() = White
    }
}
