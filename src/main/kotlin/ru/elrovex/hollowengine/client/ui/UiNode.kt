package ru.elrovex.hollowengine.client.ui

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One element of a composed UI: what the renderer lays out and draws. [kind] is "box", "row",
 * "column", "text", "formatted-text", "image", "slots" or "slot-grid".
 */
class UiNode(val kind: String) {
    var id: String? = null
    var classes: List<String> = emptyList()
    var modifier: Modifier = Modifier
    var text: String? = null
    var location: String? = null
    /** The slot host's adapter, or the grid's source container. */
    var source: String? = null
    var slots: List<Int> = emptyList()
    var columns = 0
    var gap = 0
    var iconSize = 0
    val children = mutableListOf<UiNode>()

    /** The first node of this tree, itself included, with the id. */
    fun find(id: String): UiNode? = if (this.id == id) this else children.firstNotNullOfOrNull { it.find(id) }

    /** The tree as indented lines, for logs and tests. */
    fun dump(indent: String = ""): String = buildString {
        append(indent).append(kind)
        id?.let { append(" #").append(it) }
        classes.forEach { append(" .").append(it) }
        text?.let { append(" \"").append(it).append('"') }
        location?.let { append(" <").append(it).append('>') }
        source?.let { append(" [").append(it) }
        if (slots.isNotEmpty()) append(' ').append(slots.first()).append("..").append(slots.last())
        source?.let { append(']') }
        modifier.elements.forEach { append(' ').append(it) }
        children.forEach { append('\n').append(it.dump("$indent  ")) }
    }
}

class UiApplier(root: UiNode) : AbstractApplier<UiNode>(root) {
    override fun insertTopDown(index: Int, instance: UiNode) {}
    override fun insertBottomUp(index: Int, instance: UiNode) = current.children.add(index, instance)
    override fun remove(index: Int, count: Int) = current.children.subList(index, index + count).clear()
    override fun move(from: Int, to: Int, count: Int) {
        val moved = current.children.subList(from, from + count).toList()
        current.children.subList(from, from + count).clear()
        current.children.addAll(if (to > from) to - count else to, moved)
    }
    override fun onClear() = root.children.clear()
}

/**
 * A composition of UI nodes under [root]. State read while composing is watched; [frame] applies
 * the changes made since and recomposes what read them.
 */
class UiComposition(content: @Composable () -> Unit) {
    val root = UiNode("root")
    private val clock = BroadcastFrameClock()
    private val scope = CoroutineScope(Dispatchers.Unconfined + clock)
    private val recomposer = Recomposer(scope.coroutineContext)
    private val composition = Composition(UiApplier(root), recomposer)

    init {
        scope.launch { recomposer.runRecomposeAndApplyChanges() }
        composition.setContent(content)
    }

    fun frame() {
        Snapshot.sendApplyNotifications()
        clock.sendFrame(System.nanoTime())
    }

    fun dispose() {
        composition.dispose()
        scope.cancel()
    }
}
