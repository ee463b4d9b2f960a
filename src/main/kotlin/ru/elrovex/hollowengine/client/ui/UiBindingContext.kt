package ru.elrovex.hollowengine.client.ui

import androidx.compose.runtime.staticCompositionLocalOf
import net.minecraft.nbt.CompoundTag

/**
 * Values that a UI's text and attributes refer to as `{name}`; a name that the variables don't
 * hold stays as written.
 */
class UiBindingContext(val variables: CompoundTag) {
    fun resolve(text: String): String = PLACEHOLDER.replace(text) { match ->
        variables.get(match.groupValues[1])?.asString ?: match.value
    }

    private companion object {
        val PLACEHOLDER = Regex("\\{([A-Za-z0-9_.-]+)}")
    }
}

val LocalUiBindings = staticCompositionLocalOf { UiBindingContext(CompoundTag()) }
