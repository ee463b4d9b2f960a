package ru.elrovex.hollowengine.client.ui

import androidx.compose.runtime.staticCompositionLocalOf
import net.minecraft.nbt.CompoundTag

/** Where a UI's events go, each as a payload. */
fun interface UiEventSink {
    fun emit(payload: CompoundTag)
}

val LocalUiEventSink = staticCompositionLocalOf { UiEventSink { } }
