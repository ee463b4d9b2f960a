package ru.elrovex.hollowengine.client.slots

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.compositionLocalOf
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.UiApplier
import ru.elrovex.hollowengine.client.ui.UiNode
import ru.elrovex.hollowengine.client.ui.UiPx

/** The slot count of the container that the screen was opened with. */
val LocalSlotContainerSize = compositionLocalOf { 0 }

/** The player's inventory: the hotbar is 0-8, storage 9-35. */
private const val PLAYER_SLOTS = 36

/** Hosts slot grids; the game moves items between the slots it shows. */
@Composable
fun Slots(adapter: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    ComposeNode<UiNode, UiApplier>(
        factory = { UiNode("slots") },
        update = {
            set(adapter) { source = it }
            set(modifier) { this.modifier = it }
        },
        content = content,
    )

/**
 * The slots of [source], "player" for the player's inventory and any other name for the opened
 * container, [columns] wide: [indices] when given, else all of them.
 */
@Composable
fun SlotGrid(source: String, columns: Int, id: String? = null, gap: UiPx = UiPx(0), iconSize: UiPx = UiPx(16), indices: IntRange? = null) {
    val size = if (source == "player") PLAYER_SLOTS else LocalSlotContainerSize.current
    val slots = (indices ?: 0..<size).toList()
    ComposeNode<UiNode, UiApplier>(
        factory = { UiNode("slot-grid") },
        update = {
            set(source) { this.source = it }
            set(id) { this.id = it }
            set(columns) { this.columns = it }
            set(slots) { this.slots = it }
            set(gap) { this.gap = it.value }
            set(iconSize) { this.iconSize = it.value }
        },
    )
}
