/*
 * Checks the Katari UI path end to end against a test server with a joined client player. A
 * ShowKatariUiPacket builds a screen or overlay from a UiXmlTree, fills in the sent variables and
 * parses the stylesheet string, and clicks come back as KatariUiEventPacket on the EventBus. Once
 * registered, the class collects those events in received through its subscriber method. A third
 * test drives the credits screen's music and its timed close.
 */
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.click
import ru.elrovex.hollowengine.client.ui.hss.HssRule
import ru.elrovex.hollowengine.client.ui.scripting.CloseKatariUiOverlayPacket
import ru.elrovex.hollowengine.client.ui.scripting.KatariUiDisplayMode
import ru.elrovex.hollowengine.client.ui.scripting.KatariUiOverlays
import ru.elrovex.hollowengine.client.ui.scripting.KatariUiScreen
import ru.elrovex.hollowengine.client.ui.scripting.ShowKatariUiPacket
import ru.elrovex.hollowengine.client.ui.xml.UiXmlTree
import ru.elrovex.hollowengine.common.events.EventBus
import ru.elrovex.hollowengine.common.events.SubscribeEvent
import ru.elrovex.hollowengine.common.scripting.katari.KatariUiEventPacket
import java.util.logging.Handler
import java.util.logging.LogRecord

class KatariUiTest {
    private val server = startedServer()
    private val player = Main.join(server, "Tester", client = true)
    private val client = Minecraft.getInstance()
    /**
     * One tree serves all tests: a column holding a text line with a bound and an unbound
     * placeholder, and a clickable box whose onclick names the action.
     */
    private val tree = UiXmlTree("column", mapOf("id" to "credits"), children = listOf(
        UiXmlTree("text", mapOf("class" to "line big"), "Спасибо, {name}! {missing}"),
        UiXmlTree("box", mapOf("id" to "ok", "onclick" to "done")),
    ))
    private val variables = CompoundTag().apply { putString("name", "Tester") }
    private val received = mutableListOf<KatariUiEventPacket>()

    @SubscribeEvent
    fun onKatariEvent(event: KatariUiEventPacket) { received += event }

    /**
     * Both the cast and the !! fail the test if no Katari screen is open or it has no composition
     * yet.
     */
    private fun screenRoot() = (client.screen as KatariUiScreen).composition!!.root

    @Test
    fun `a screen composes the bound tree and its events are logged and reach the server`() {
        val logged = mutableListOf<String>()
        // Captures log messages so that the event's log line can be compared.
        HollowEngine.LOGGER.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        // Without this registration received stays empty and single() fails.
        EventBus.register(this)
        ShowKatariUiPacket("ui", tree, KatariUiDisplayMode.SCREEN, variables, "").send(player)
        val text = screenRoot().find("credits")!!.children.first()
        // {name} is replaced from the variables, while {missing} has no variable and stays
        // literal; the class attribute splits on spaces into two classes.
        assertEquals("Спасибо, Tester! {missing}" to listOf("line", "big"), text.text to text.classes)
        // An empty stylesheet string gives no rules.
        assertEquals(emptyList<HssRule>(), (client.screen as KatariUiScreen).stylesheet.rules)

        screenRoot().find("ok")!!.click()
        val event = received.single()
        // The event carries the ui id, the onclick value as action and the clicked element's id.
        assertEquals(listOf("ui", "done", "ok"), listOf(event.id, event.payload.getString("action"), event.payload.getString("id")))
        assertEquals(player, event.player)
        assertEquals("[UI:ui]:\n {\n  action: \"done\",\n  id: \"ok\"\n}", logged.last())
    }

    @Test
    fun `an overlay shows through the overlays and closes by its packet`() {
        ShowKatariUiPacket("hud", tree, KatariUiDisplayMode.OVERLAY, variables, "a, b { color: red; } /* c */ d{}", "src").send(player)
        // Overlays are keyed by the source path, not the ui id, and showing one opens no screen.
        val overlay = KatariUiOverlays.shown.getValue("src")
        // Selectors split at the comma, the comment is dropped, and an empty block still makes a
        // rule with no properties.
        assertEquals(listOf(HssRule(listOf("a", "b"), mapOf("color" to "red")), HssRule(listOf("d"), emptyMap())), overlay.stylesheet.rules)
        assertEquals(listOf("Спасибо, Tester! {missing}"), overlay.composition.root.texts())
        assertNull(client.screen)
        CloseKatariUiOverlayPacket("hud", tree, "src").send(player)
        // Closing by the same source path empties the map.
        assertEquals(emptyMap<String, Any>(), KatariUiOverlays.shown)
    }

    @Test
    fun `the credits play their music once, close after 118 s and stop it`() {
        ShowKatariUiPacket("credits", tree, KatariUiDisplayMode.SCREEN, sourcePath = "frozenwille:ui/credits.ui").send(player)
        val screen = client.screen as KatariUiScreen
        screen.init()
        assertEquals(listOf("frozenwille:lava_chicken"), client.soundManager.playing.map { it.location.toString() })
        client.tick()
        assertEquals(screen, client.screen)
        // Moves the private start time 118 s back, so the next tick sees the credits as finished.
        KatariUiScreen::class.java.getDeclaredField("creditsStartedAt").apply { isAccessible = true }.setLong(screen, System.currentTimeMillis() - 118_000)
        client.tick()
        // That tick closed the screen and stopped its music.
        assertNull(client.screen)
        assertEquals(emptyList<Any>(), client.soundManager.playing)
    }
}
