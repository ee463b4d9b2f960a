package ru.elrovex.hollowengine.client.ui.xml

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import net.minecraft.nbt.CompoundTag
import ru.elrovex.hollowengine.client.ui.Box
import ru.elrovex.hollowengine.client.ui.Column
import ru.elrovex.hollowengine.client.ui.Image
import ru.elrovex.hollowengine.client.ui.LocalUiBindings
import ru.elrovex.hollowengine.client.ui.LocalUiEventSink
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.Row
import ru.elrovex.hollowengine.client.ui.Text
import ru.elrovex.hollowengine.client.ui.UiEventSink
import ru.elrovex.hollowengine.client.ui.input
import ru.elrovex.hollowengine.client.ui.onClick

/** An element of a `.ui` file: its tag, attributes, text and children. */
@Serializable
data class UiXmlTree(
    val tag: String,
    val attributes: Map<String, String> = emptyMap(),
    val text: String = "",
    val children: List<UiXmlTree> = emptyList(),
)

/** [eventSink], when given, takes the events in place of the screen's sink. */
class UiXmlOptions(val eventSink: UiEventSink? = null)

/**
 * Composes the tree: `row`, `column`, `text` and `image` (its `src`) become those nodes, any
 * other tag a box; `id` and `class` carry over; `{name}` in text and attributes is bound. An
 * element with `onclick` sends `{action: <onclick>, id: <id>}` when clicked.
 */
@Composable
fun UiXmlContent(root: UiXmlTree, options: UiXmlOptions = UiXmlOptions()) {
    XmlElement(root, options.eventSink ?: LocalUiEventSink.current)
}

@Composable
private fun XmlElement(element: UiXmlTree, sink: UiEventSink) {
    val bindings = LocalUiBindings.current
    val attributes = element.attributes.mapValues { bindings.resolve(it.value) }
    val id = attributes["id"]
    val classes = attributes["class"].orEmpty().split(' ').filter { it.isNotEmpty() }
    var modifier: Modifier = Modifier
    attributes["onclick"]?.let { action ->
        modifier = modifier.input(true, true).onClick {
            sink.emit(CompoundTag().apply { putString("action", action); id?.let { putString("id", it) } })
        }
    }
    val children = @Composable { element.children.forEach { XmlElement(it, sink) } }
    when (element.tag) {
        "text" -> Text(bindings.resolve(element.text), id, classes, modifier)
        "image" -> Image(attributes["src"].orEmpty(), id, classes, modifier)
        "row" -> Row(id, classes, modifier, children)
        "column" -> Column(id, classes, modifier, children)
        else -> Box(id, classes, modifier, children)
    }
}
