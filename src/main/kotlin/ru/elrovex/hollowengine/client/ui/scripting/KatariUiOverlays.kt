package ru.elrovex.hollowengine.client.ui.scripting

import androidx.compose.runtime.CompositionLocalProvider
import net.minecraft.nbt.CompoundTag
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.LocalUiBindings
import ru.elrovex.hollowengine.client.ui.UiBindingContext
import ru.elrovex.hollowengine.client.ui.UiComposition
import ru.elrovex.hollowengine.client.ui.UiEventSink
import ru.elrovex.hollowengine.client.ui.hss.CompiledHss
import ru.elrovex.hollowengine.client.ui.hss.compileHss
import ru.elrovex.hollowengine.client.ui.xml.UiXmlContent
import ru.elrovex.hollowengine.client.ui.xml.UiXmlOptions
import ru.elrovex.hollowengine.client.ui.xml.UiXmlTree
import ru.elrovex.hollowengine.common.scripting.katari.KatariUiEventPacket

/**
 * The Katari UIs shown on the HUD, one per source path; showing a path again replaces it.
 */
object KatariUiOverlays {
    class Overlay(val id: String, val root: UiXmlTree, val stylesheet: CompiledHss, val composition: UiComposition)

    val shown = LinkedHashMap<String, Overlay>()

    fun show(id: String, sourcePath: String, root: UiXmlTree, variables: CompoundTag, stylesheet: String) {
        shown.remove(sourcePath)?.composition?.dispose()
        // Events are logged and sent as the screen's are.
        val sink = UiEventSink { payload ->
            HollowEngine.LOGGER.info("[UI:$id]:\n " + payload.toPrettyString())
            KatariUiEventPacket(id, payload).send()
        }
        val composition = UiComposition {
            CompositionLocalProvider(LocalUiBindings provides UiBindingContext(variables)) {
                UiXmlContent(root, UiXmlOptions(eventSink = sink))
            }
        }
        shown[sourcePath] = Overlay(id, root, if (stylesheet.isBlank()) CompiledHss(emptyList()) else compileHss(stylesheet), composition)
    }

    /** Closes the overlay of that path when it shows this tree. */
    fun close(sourcePath: String, root: UiXmlTree) {
        if (shown[sourcePath]?.root == root) shown.remove(sourcePath)?.composition?.dispose()
    }
}

/** One entry a line, for the log. */
fun CompoundTag.toPrettyString() = allKeys.joinToString(",\n", "{\n", "\n}") { "  $it: ${get(it)}" }
