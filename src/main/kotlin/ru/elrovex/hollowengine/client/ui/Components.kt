/*
 * Defines the basic composable elements, each emitting one UiNode through a shared helper that
 * creates the node by kind and copies id, classes, modifier, text and image location onto it. Box,
 * Row and Column take child content; Text, FormattedText and Image are leaves.
 */
package ru.elrovex.hollowengine.client.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode

/**
 * Compose's set writes a property only when its value changed since the last composition, so
 * unchanged attributes are left alone; content composes as the node's children.
 */
@Composable
internal fun UiElement(
    kind: String,
    id: String?,
    classes: List<String>,
    modifier: Modifier,
    text: String? = null,
    location: String? = null,
    content: @Composable () -> Unit = {},
) = ComposeNode<UiNode, UiApplier>(
    factory = { UiNode(kind) },
    update = {
        set(id) { this.id = it }
        set(classes) { this.classes = it }
        set(modifier) { this.modifier = it }
        set(text) { this.text = it }
        set(location) { this.location = it }
    },
    content = content,
)

@Composable
fun Box(id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) =
    UiElement("box", id, classes, modifier, content = content)

@Composable
fun Row(id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) =
    UiElement("row", id, classes, modifier, content = content)

@Composable
fun Column(id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) =
    UiElement("column", id, classes, modifier, content = content)

/**
 * Passes no content, so the node never gets children.
 */
@Composable
fun Text(text: String, id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier) =
    UiElement("text", id, classes, modifier, text = text)

/** Text with markup such as `<color=#f0d9a8>...</color>`, which the renderer formats. */
@Composable
fun FormattedText(text: String, id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier) =
    UiElement("formatted-text", id, classes, modifier, text = text)

/**
 * Only location is set here, and text stays null.
 */
@Composable
fun Image(location: String, id: String? = null, classes: List<String> = emptyList(), modifier: Modifier = Modifier) =
    UiElement("image", id, classes, modifier, location = location)
