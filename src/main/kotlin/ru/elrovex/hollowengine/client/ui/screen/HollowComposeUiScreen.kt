package ru.elrovex.hollowengine.client.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import net.minecraft.client.gui.screens.Screen
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import ru.elrovex.hollowengine.client.ui.LocalUiBindings
import ru.elrovex.hollowengine.client.ui.LocalUiEventSink
import ru.elrovex.hollowengine.client.ui.UiBindingContext
import ru.elrovex.hollowengine.client.ui.UiComposition
import ru.elrovex.hollowengine.client.ui.UiEventSink
import ru.elrovex.hollowengine.client.ui.hss.CompiledHss

/**
 * A game screen whose content is composed into UI nodes. The [stylesheet] is for the renderer;
 * [bindings] and [eventSink] are handed to the content.
 */
abstract class HollowComposeUiScreen(title: String, val stylesheet: CompiledHss) : Screen(Component.literal(title)) {
    /** The composed content while the screen is open. */
    var composition: UiComposition? = null
        private set

    @Composable
    abstract fun Content()

    open fun bindings() = UiBindingContext(CompoundTag())

    open fun eventSink() = UiEventSink { }

    /** Composes once; a later init (after a resize) keeps the composition. */
    override fun init() {
        if (composition != null) return
        val bindings = bindings()
        val sink = eventSink()
        composition = UiComposition {
            CompositionLocalProvider(LocalUiBindings provides bindings, LocalUiEventSink provides sink) { Content() }
        }
    }

    override fun tick() {
        composition?.frame()
    }

    override fun removed() {
        composition?.dispose()
        composition = null
    }
}
