/*
 * Opens the lost_in_space script screens and overlays for a player joined with a client. The data
 * that the server puts into a session or overlay drives the node tree, and the tests read that
 * tree on the client. Screens are read through the current screen of the Minecraft singleton, and
 * overlays through UiClient.overlays. Along with rendering, the tests check the close path in both
 * directions: a button event that the session answers with close, and Escape on the client, which
 * reports back to the session.
 */
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.Main
import net.minecraft.world.SimpleContainer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.client.ui.UiColor
import ru.elrovex.hollowengine.client.ui.UiModifierElement
import ru.elrovex.hollowengine.client.ui.UiState
import ru.elrovex.hollowengine.client.ui.click
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.ui.net.UiClient
import ru.elrovex.hollowengine.common.ui.net.UiScriptScreen
import ru.elrovex.hollowengine.common.ui.net.openUi
import ru.elrovex.hollowengine.common.ui.net.showOverlay

class UiScreensTest {
    private val server = startedServer()
    /**
     * client = true also connects the Minecraft singleton to this server, so screens and overlays
     * that the server opens appear on that client.
     */
    private val player = Main.join(server, "Tester", client = true)
    private val client = Minecraft.getInstance()
    /**
     * Looked up on each call so it reflects the tree after every edit. It throws if the current
     * screen is not a UiScriptScreen or has no composition.
     */
    private fun screen() = (client.screen as UiScriptScreen).composition!!.root
    /**
     * Exactly one open overlay must carry that id, otherwise single throws.
     */
    private fun overlay(id: String) = UiClient.overlays.values.single { it.uiId == id }.composition.root

    /** The server's own view: only some of the client's fields, joined to them by the key's name. */
    @Serializable
    data class Order(val id: String, val title: String, val accent: String, val task: String, val step: Int = 0, val total: Int = 0,
                     val progress: String = "", val faction: String = "", val rewards: List<String> = emptyList())
    /**
     * The key's name, "order", is what joins this value to the client's fields. The default is an
     * order whose fields are all empty.
     */
    private val order = DataKey("order", Order.serializer(), { Order("", "", "", "") }, Sync.NEVER)
    private val done = DataKey("done", Int.serializer(), { 0 }, Sync.NEVER)

    @Test
    fun `the quest log shows the order by its rules`() {
        val session = player.openUi("lost_in_space:quest_log") {
            put(order, Order("q", "Заказ", "#102030", "Снять", 2, 3, "1 / 3", "Гелиос", listOf("2x Алмаз")))
            put(done, 2)
        }
        // Shows the title, faction, an empty text, the task header, "шаг 2 из 3", the task, the
        // progress, the reward block and the closed count.
        assertEquals(listOf("Терминал", "Заказ", "Гелиос", "", "Текущая задача", "шаг 2 из 3", "Снять", "1 / 3",
            "Оплата по сдаче", "2x Алмаз", "Закрыто нарядов: 2"), screen().texts())
        // The accent "#102030" is applied as an opaque colour, 0xFF102030, on the title.
        assertEquals(UiModifierElement.Foreground(UiColor.fromArgb(0xFF102030.toInt())), screen().find("order-title")!!.modifier.elements.single())
        assertEquals(4, screen().find("order-task")!!.children.size)
        assertEquals("hollowengine:textures/gui/icons/close.png", screen().find("log-close")!!.children.single().location)

        // An accent that does not parse, a single-step order without progress, and a count of 0.
        session.edit { put(order, Order("q", "Заказ", "#zz", "Снять", 1, 1)); put(done, 0) }
        // With step 1 of 1 and no progress, faction, rewards or closed count, only the lines shown
        // remain, the empty text among them.
        assertEquals(listOf("Терминал", "Заказ", "", "Текущая задача", "Снять"), screen().texts())
        // The title falls back to white when the accent cannot be parsed.
        assertEquals(UiModifierElement.Foreground(UiColor.White), screen().find("order-title")!!.modifier.elements.single())
        assertEquals(2, screen().find("order-task")!!.children.size)

        // An empty order id shows the no-orders line in place of the order. The title "x" is not
        // shown, but the count of 1 is.
        session.edit { put(order, Order("", "x", "", "")); put(done, 1) }
        assertEquals(listOf("Терминал", "Связь установлена. Нарядов нет.", "Закрыто нарядов: 1"), screen().texts())
    }

    @Test
    fun `the close button reaches the session, which closes the screen after its exit`() {
        val events = mutableListOf<CompoundTag>()
        var closed = 0
        val session = player.openUi("lost_in_space:quest_log") {
            // The handler records each event and closes the session from inside it.
            onEvent { events += it; close() }
            onClose { closed++ }
        }
        screen().find("log-close")!!.click()
        assertEquals("close", events.single().getString("action"))
        // The session closes at once, and onClose runs once.
        assertEquals(false to 1, session.isOpen to closed)
        // The root gets the CLOSING state as its last modifier while the screen stays on the
        // client for its exit.
        assertEquals(UiModifierElement.State(UiState.CLOSING), screen().find("log-root")!!.modifier.elements.last())
        // Seven ticks into the exit the screen is still shown. The eighth tick removes it, and
        // onClose does not run again.
        repeat(7) { client.tick() }
        assertEquals("Наряд", client.screen!!.title.string)
        client.tick()
        assertNull(client.screen)
        assertEquals(1, closed)
    }

    @Test
    fun `closing from the client tells the session`() {
        var closed = 0
        val session = player.openUi("lost_in_space:quest_log") { onClose { closed++ } }
        // Escape on the client must reach the server session and close it.
        client.screen!!.onClose()
        assertEquals(false to 1, session.isOpen to closed)
        // Closing a session that is already closed must not run onClose a second time.
        session.close()
        assertEquals(1, closed)
    }

    @Test
    fun `the crate screen shows the container's slots and the player's`() {
        player.openUi("lost_in_space:crate", SimpleContainer(27))
        val grids = listOf("chest-crate-slots", "chest-storage-slots", "chest-hotbar-slots").map { screen().find(it)!! }
        // The crate grid holds container slots 0 to 26, the storage grid player slots 9 to 35, and
        // the hotbar grid player slots 0 to 8.
        assertEquals(listOf("crate" to (0..26).toList(), "player" to (9..35).toList(), "player" to (0..8).toList()), grids.map { it.source to it.slots })
        assertEquals("chest-host", screen().children.single().source)
    }

    @Test
    fun `notices show one card each and the quest HUD what was put`() {
        val notices = player.showOverlay("lost_in_space:notice")
        // An overlay with no data renders no children.
        assertEquals(emptyList<Any>(), overlay("lost_in_space:notice").children)
        notices.put(DataKey("notices", ListSerializer(Tracker.serializer()), { emptyList() }, Sync.NEVER), listOf(Tracker("a"), Tracker("b", true)))
        val cards = overlay("lost_in_space:notice").find("notice-stack")!!.children
        // Each tracker gives one card with its text, and a leaving tracker gets the extra class
        // "leaving".
        assertEquals(listOf(listOf("notice-card") to listOf("a"), listOf("notice-card", "leaving") to listOf("b")), cards.map { it.classes to it.texts() })

        val hud = player.showOverlay("lost_in_space:quest_hud")
        // Three string keys are put in one edit. The overlay shows them in the order title, task,
        // progress.
        hud.edit { listOf("title" to "Заказ", "task" to "Снять", "progress" to "1 / 3").forEach { (k, v) -> put(DataKey(k, String.serializer(), { "" }, Sync.NEVER), v) } }
        assertEquals(listOf("Заказ", "Снять", "1 / 3"), overlay("lost_in_space:quest_hud").texts())
        hud.close()
        // Closing the HUD removes it from the client's overlays.
        assertEquals(emptyList<String>(), UiClient.overlays.values.map { it.uiId }.filter { it == "lost_in_space:quest_hud" })
    }

    /**
     * Serialized as the elements of the notices list; leaving defaults to false.
     */
    @Serializable
    data class Tracker(val text: String, val leaving: Boolean = false)
}
