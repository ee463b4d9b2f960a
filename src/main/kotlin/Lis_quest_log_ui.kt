/*
 * Builds a quest log screen that shows one accepted order, or an empty notice when there is none.
 * The init block registers the screen, and its content reads the Order key each time it is drawn.
 * It always draws the header, then chooses Empty when the order id is blank and Order otherwise.
 * Both of those bodies end with the Done footer, which reads DoneCount. The header's close button
 * sends an action message instead of changing local state.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.Serializable
import ru.elrovex.hollowengine.client.ui.Box
import ru.elrovex.hollowengine.client.ui.Column
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.Row
import ru.elrovex.hollowengine.client.ui.Text
import ru.elrovex.hollowengine.client.ui.UiColor
import ru.elrovex.hollowengine.client.ui.UiCursorShape
import ru.elrovex.hollowengine.client.ui.UiEvent
import ru.elrovex.hollowengine.client.ui.UiState
import ru.elrovex.hollowengine.client.ui.background
import ru.elrovex.hollowengine.client.ui.cursor
import ru.elrovex.hollowengine.client.ui.foreground
import ru.elrovex.hollowengine.client.ui.grow
import ru.elrovex.hollowengine.client.ui.input
import ru.elrovex.hollowengine.client.ui.onClick
import ru.elrovex.hollowengine.client.ui.state
import ru.elrovex.hollowengine.client.ui.style
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.scripting.ui.UiScript
import ru.elrovex.hollowengine.common.ui.UiScope
import ru.elrovex.hollowengine.common.ui.send
import ru.elrovex.hollowengine.client.ui.Image

/**
 * Shared composable lambda that draws the close image inside the header's close box.
 */
val closeIcon = @Composable { Image("hollowengine:textures/gui/icons/close.png", "log-close-icon") }

/**
 * Quest log screen: shows the currently accepted order with its task, progress
 * and rewards, or an empty notice when there is none.
 */
class Lis_quest_log_ui : UiScript() {

    /**
     * Every field has a default, so QuestView() has an empty id, which content treats as having no
     * order.
     */
    @Serializable
    data class QuestView(
        val id: String = "",
        val title: String = "",
        val summary: String = "",
        val faction: String = "",
        val accent: String = "#8899aa",
        val task: String = "",
        val progress: String = "",
        val step: Int = 0,
        val total: Int = 0,
        val rewards: List<String> = emptyList(),
    )

    /**
     * Stylesheet path, applied to the root modifier in content.
     */
    val STYLE = "lost_in_space:ui/quest_log.hss"

    /**
     * The default factory yields an empty QuestView, so the empty notice shows until an order with
     * an id is stored.
     */
    val Order: DataKey<QuestView> = dataKey("order", { QuestView() }, Sync.NEVER)
    val Header: DataKey<String> = dataKey("header", { "Терминал" }, Sync.NEVER)
    /**
     * Defaults to 0, which keeps the Done footer hidden.
     */
    val DoneCount: DataKey<Int> = dataKey("done", { 0 }, Sync.NEVER)

    // Parses "#rrggbb" into an opaque colour; falls back to white on invalid input
    fun hexColor(value: String): UiColor =
        value.removePrefix("#").toIntOrNull(16)?.let { UiColor.fromArgb(it or 0xFF000000.toInt()) } ?: UiColor.White

    @Composable
    fun UiScope.Header() {
        // The grow box between the title and the close box pushes the close box to the far end of
        // the row.
        Row(id = "log-header") {
            Text(data[Header], id = "log-title")
            Box(modifier = Modifier.grow())
            // Close button: sends a close action
            val close = remember(this@Header) { { _: UiEvent -> send { putString("action", "close") } } }
            // The close lambda is remembered per receiver scope, so onClick gets the same handler
            // instance across recompositions.
            Box(id = "log-close", modifier = Modifier.input(true, true).cursor(UiCursorShape.HAND).onClick(close)) {
                closeIcon()
            }
        }
    }

    @Composable
    fun UiScope.Empty() {
        // Uses the same log-body id as Order, so the stylesheet lays out both bodies alike.
        Column(id = "log-body") {
            Text("Связь установлена. Нарядов нет.", classes = listOf("log-empty"))
            Done()
        }
    }

    @Composable
    fun UiScope.Order(order: QuestView) {
        Column(id = "log-body") {
            Row(id = "order-head") {
                // Example: the default accent "#8899aa" parses to 0x8899AA and, OR'd with alpha,
                // becomes opaque 0xFF8899AA. An eight-digit value such as "#ff8899aa" is too large
                // for Int, so it falls back to white.
                Box(id = "order-accent", modifier = Modifier.background(hexColor(order.accent)))
                Column(id = "order-head-text") {
                    Text(order.title, id = "order-title", modifier = Modifier.foreground(hexColor(order.accent)))
                    // The faction line is left out when the faction is empty.
                    if (order.faction.isNotEmpty()) Text(order.faction, classes = listOf("order-faction"))
                }
            }

            Text(order.summary, classes = listOf("order-summary"))

            Row(classes = listOf("order-section")) {
                Text("Текущая задача", classes = listOf("order-section-title"))
                Box(modifier = Modifier.grow())
                // The step counter shows only for multi-step orders: step 2 and total 3 show "шаг
                // 2 из 3", while a total of 0 or 1 hides it.
                if (order.total > 1) Text("шаг ${order.step} из ${order.total}", classes = listOf("order-step"))
            }
            Row(id = "order-task") {
                Box(classes = listOf("task-marker"), modifier = Modifier.background(hexColor(order.accent)))
                Text(order.task, classes = listOf("task-text"))
                // The spacer is added only together with the progress text, which it pushes to the
                // end of the task row.
                if (order.progress.isNotEmpty()) {
                    Box(modifier = Modifier.grow())
                    Text(order.progress, classes = listOf("task-progress"))
                }
            }

            // When the rewards list is empty, the whole section, heading included, is skipped.
            if (order.rewards.isNotEmpty()) {
                Text("Оплата по сдаче", classes = listOf("order-section-title"))
                for (reward in order.rewards) Text(reward, classes = listOf("reward-row"))
            }

            Done()
        }
    }

    @Composable
    fun UiScope.Done() {
        val done = data[DoneCount]
        // Zero or a negative count draws nothing.
        if (done > 0) {
            Text("Закрыто нарядов: $done", classes = listOf("log-footer"))
        }
    }

    init {
        screen("lost_in_space:quest_log") {
            title = "Наряд"
            pausesGame = false
            exitDuration = 380L

            content {
                val order = data[Order]
                var root = Modifier.style(STYLE)
                // While the screen is closing, the root carries the CLOSING state so its style can
                // change during the exit.
                if (isClosing) root = root.state(UiState.CLOSING)
                Box(id = "log-root", modifier = root) {
                    Column(id = "log-window") {
                        Header()
                        // A blank id means no accepted order, whatever the other fields hold.
                        if (order.id.isEmpty()) Empty() else Order(order)
                    }
                }
            }
        }
    }
}
