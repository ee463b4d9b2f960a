package ru.elrovex.hollowengine.common.scripting.ui

import androidx.compose.runtime.Composable
import kotlinx.serialization.serializer
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.ui.HudPlacement
import ru.elrovex.hollowengine.common.ui.UiScope

/**
 * A script that declares screens and overlays; loading it registers them by id.
 */
abstract class UiScript {
    fun screen(id: String, block: UiScreenDefinition.() -> Unit) {
        UiDefinitions.screens[id] = UiScreenDefinition().apply(block)
    }

    fun overlay(id: String, block: UiOverlayDefinition.() -> Unit) {
        UiDefinitions.overlays[id] = UiOverlayDefinition().apply(block)
    }

    /** A key whose values are encoded with the serializer of [T]. */
    inline fun <reified T> dataKey(name: String, noinline default: () -> T, sync: Sync) = DataKey(name, serializer<T>(), default, sync)
}

abstract class UiDefinition {
    var content: @Composable UiScope.() -> Unit = {}
        private set

    fun content(block: @Composable UiScope.() -> Unit) {
        content = block
    }
}

class UiScreenDefinition : UiDefinition() {
    var title = ""
    var pausesGame = true
    /** How long, in milliseconds, a closing screen still shows with [UiScope.isClosing]. */
    var exitDuration = 0L
}

class UiOverlayDefinition : UiDefinition() {
    /** The HUD layer it is placed against, and on which side. */
    var anchor = ""
    var placement = HudPlacement.AFTER
    var aboveScreens = false
}

/** The screens and overlays that the loaded UI scripts declared. */
object UiDefinitions {
    val screens = HashMap<String, UiScreenDefinition>()
    val overlays = HashMap<String, UiOverlayDefinition>()
}
