package ru.elrovex.hollowengine.client.ui

/**
 * What a node carries besides its content: style, state, colours, input. A chain of elements in
 * the order given, as in Compose.
 */
interface Modifier {
    val elements: List<UiModifierElement> get() = emptyList()

    fun then(element: UiModifierElement): Modifier = Chain(elements + element)

    companion object : Modifier

    private class Chain(override val elements: List<UiModifierElement>) : Modifier
}

sealed interface UiModifierElement {
    /** A stylesheet that the renderer applies to this node and below. */
    data class Style(val stylesheet: String) : UiModifierElement
    data class State(val state: UiState) : UiModifierElement
    data class Background(val color: UiColor) : UiModifierElement
    data class Foreground(val color: UiColor) : UiModifierElement
    data class Grow(val weight: Float) : UiModifierElement
    /** Whether the node takes hover and click input. */
    data class Input(val hover: Boolean, val click: Boolean) : UiModifierElement
    data class Cursor(val shape: UiCursorShape) : UiModifierElement
    class OnClick(val handler: (UiEvent) -> Unit) : UiModifierElement {
        override fun toString() = "OnClick"
    }
}

enum class UiState { CLOSING }

enum class UiCursorShape { HAND }

/** An input event on a node; [type] is for example "click". */
class UiEvent(val type: String)

/** A length in pixels. */
@JvmInline
value class UiPx(val value: Int)

val Int.px get() = UiPx(this)

fun Modifier.style(stylesheet: String) = then(UiModifierElement.Style(stylesheet))
fun Modifier.state(state: UiState) = then(UiModifierElement.State(state))
fun Modifier.background(color: UiColor) = then(UiModifierElement.Background(color))
fun Modifier.foreground(color: UiColor) = then(UiModifierElement.Foreground(color))
fun Modifier.grow(weight: Float = 1f) = then(UiModifierElement.Grow(weight))
fun Modifier.input(hover: Boolean, click: Boolean) = then(UiModifierElement.Input(hover, click))
fun Modifier.cursor(shape: UiCursorShape) = then(UiModifierElement.Cursor(shape))
fun Modifier.onClick(handler: (UiEvent) -> Unit) = then(UiModifierElement.OnClick(handler))

/** Runs the node's click handlers, as the renderer does when the node is clicked. */
fun UiNode.click() = modifier.elements.filterIsInstance<UiModifierElement.OnClick>().forEach { it.handler(UiEvent("click")) }
