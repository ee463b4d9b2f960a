/*
 * Plays the lost_in_space modpack scripts on a test server with one client player. quests.kts is
 * imported for its data keys and quest API, and the terminal and crate NPCs are looked up by name.
 * Tests act as the player through use(), advance the server with tick(), and read what the client
 * shows through the open screen or the UiClient overlays. Several tests also join a second player,
 * or remove a player or stop the server, and check what is left on the client. Quest state is read
 * back from player data keys such as ACTIVE_QUEST, PENDING_DELIVERY and QUESTS_DEBRIEF.
 */
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.Main
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.click
import ru.elrovex.hollowengine.client.ui.screen.HollowComposeUiScreen
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.npcs.HitboxMode
import ru.elrovex.hollowengine.common.scripting.ScriptHost
import ru.elrovex.hollowengine.common.scripting.nodes.EntityNodeRuntime
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.item
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.npc
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.pos
import ru.elrovex.hollowengine.common.ui.net.UiClient

class ModpackNodesTest {
    private val server = startedServer()
    private val player = Main.join(server, "Tester", client = true)
    private val client = Minecraft.getInstance()
    private val quests = ScriptHost.import("lost_in_space/quests.kts") as Quests
    private val terminal = Main.npc(server, "Терминал")
    private val crate = Main.npc(server, "Ящик отправки")
    /**
     * Advances the server by the given number of ticks; every timing below is counted in these.
     */
    private fun tick(ticks: Int) = Main.tick(server, ticks)
    private fun use(entity: Entity) = HollowEngine.onEntityInteract(player, entity)
    /**
     * Works for any compose screen, so it reads both the log screen and the crate's window.
     */
    private fun screenTexts() = (client.screen as HollowComposeUiScreen).composition!!.root.texts()
    /**
     * Null both when no overlay has that ui id and when more than one has.
     */
    private fun overlay(id: String) = UiClient.overlays.values.singleOrNull { it.uiId == id }?.composition?.root

    @Test
    fun `setup places the terminal and the crate with their nodes`() {
        // A squared distance of 0.0 means each NPC stands exactly at its placed coordinates.
        assertEquals(listOf(0.0, 0.0), listOf(terminal.distanceToSqr(79.5, 93.0, 103.55), crate.distanceToSqr(76.37, 93.5, 99.38)))
        for (npc in listOf(terminal, crate)) {
            assertEquals(listOf(Main.STARLIGHT, true, HitboxMode.BLOCKING), listOf(npc.level().dimension(), npc.isInvisible, npc.hitboxMode))
        }
        assertEquals(listOf(180f, 90f, true, true), listOf(terminal.yHeadRotO, crate.yBodyRot, terminal.data[quests.IS_COMPUTER], crate.data[quests.IS_CRATE]))
        // Using the crate opens a screen titled with its name, while the terminal answers in chat.
        use(crate)
        assertEquals("Ящик отправки", client.screen!!.title.string)
        use(terminal)
        assertEquals("Терминал: Входящий вызов. Канал стабилен.", player.messages.last())
    }

    @Test
    fun `the terminal briefs, starts the quest, then opens a log that refreshes and closes`() = with(quests) {
        use(terminal)
        use(terminal)
        // The dialogue takes 160 ticks: at 159 no quest is active yet, and one more tick starts
        // it.
        tick(159)
        assertNull(player.activeQuest())
        tick(1)
        // Four messages in all: the second use, made while the dialogue ran, added none.
        assertEquals(4, player.messages.size, "the second use during the dialogue was ignored")
        assertEquals("blog_selfie", player.activeQuest()!!.id)

        player.startQuest(questById("sci_samples")!!)
        // Sets the active quest key directly so that the terminal opens the log for this quest.
        player.data[ACTIVE_QUEST] = "sci_samples"
        use(terminal)
        // Subtracting an element drops its first occurrence, so the values at index 0 and 2 are
        // taken out of the first seven texts, leaving the five checked here.
        assertEquals(listOf("Пробы грунта", "Текущая задача", "шаг 1 из 2", "Набрать 12 образцов мракокамня", "0 / 12"), screenTexts().take(7) - screenTexts()[0] - screenTexts()[2])
        player.inventory.add(item("eternal_starlight:grimstone", 5))
        tick(20)
        // The 5 grimstone added show up in the log within 20 ticks, without reopening it.
        assertEquals("5 / 12", screenTexts()[6])
        (client.screen as HollowComposeUiScreen).composition!!.root.find("log-close")!!.click()
        // After the close button the screen is gone 8 ticks later, once its exit has played.
        tick(8)
        assertNull(client.screen)

        val other = Main.join(server, "Other")
        other.startQuest(questById("sci_samples")!!)
        HollowEngine.onEntityInteract(other, terminal)
        use(terminal)
        // The two players' terminal uses leave two overlays on this one client.
        assertEquals(2, UiClient.overlays.size)
        HollowEngine.onServerStopped(server)
        tick(8)
        // Stopping the server clears both the open screen and every overlay within 8 ticks.
        assertEquals(null to emptyMap<Int, Any>(), client.screen to UiClient.overlays)
    }

    @Test
    fun `a debriefing counts only when it finishes`() = with(quests) {
        player.data[QUESTS_DONE] = listOf("blog_selfie")
        player.data[QUESTS_DEBRIEF] = listOf("blog_selfie")
        // Clears the camera entity and hides the HUD, so that the restore after the interrupted
        // debriefing can be seen.
        client.cameraEntity = null
        client.options.hideGui = true
        use(terminal)
        tick(40)
        // The player is removed 40 ticks into the debriefing, which must not count it: the id
        // stays in QUESTS_DEBRIEF.
        server.playerList.remove(player)
        tick(1)
        assertEquals(listOf("blog_selfie"), player.data[QUESTS_DEBRIEF])
        // The camera is back on the client player and the HUD is shown again.
        assertEquals(client.player to false, client.cameraEntity to client.options.hideGui)

        val other = Main.join(server, "Other")
        other.data[QUESTS_DEBRIEF] = listOf("blog_selfie")
        HollowEngine.onEntityInteract(other, terminal)
        tick(120)
        // The second player's debriefing runs its full 120 ticks and is then taken off the list.
        assertEquals(emptyList<String>(), other.data[QUESTS_DEBRIEF])
        assertEquals("Other: Рад, что хоть кто-то доволен.", other.messages.last())
    }

    @Test
    fun `an undeclared or unreadable story is reported and starts nothing`() = with(quests) {
        // A quest whose briefing path no quest declares; every other quest is marked done, so this
        // one is next.
        quest("broken", Quests.Faction("x", "#000000")) { briefing = "stories/lost_in_space/missing.story" }
        player.data[QUESTS_DONE] = questRegistry.keys.toList() - "broken"
        use(terminal)
        // The terminal reports the undeclared path in chat instead of starting the quest.
        assertEquals("[Терминал] сценарий 'stories/lost_in_space/missing.story' не объявлен ни в одном квесте", player.messages.last())

        val second = npc(pos(70.0, 93.0, 90.0), "Терминал 2", "m", world = "eternal_starlight:starlight")
        // A second terminal running the same node script gets further, to loading the story, and
        // fails there with a message naming the missing file.
        EntityNodeRuntime.attach(second, "scripts/lost_in_space/computer.node.kts")
        client.options.hideGui = true
        use(second)
        assertEquals("[Терминал] сбой связи: no story at stories/lost_in_space/missing.story", player.messages.last())
        // After the failure no quest is active, and the HUD hidden above is shown again.
        assertEquals(null to false, player.activeQuest() to client.options.hideGui)
    }

    @Test
    fun `saving and loading keep the dialogues' state`() {
        use(terminal)
        // 160 ticks let the first dialogue finish before saving.
        tick(160)
        val saved = CompoundTag().also { HollowEngine.onSave(it) }
        // The saved state is grouped by node script path, then by story path, with the value 1
        // after the one finished dialogue.
        assertEquals(1, saved.getCompound("scripts/lost_in_space/computer.node.kts").getInt("stories/lost_in_space/blog_selfie.story"))
        startedServer()
        HollowEngine.onLoad(saved)
        // Loading into a fresh server and saving again gives an equal tag, so the round trip keeps
        // the state.
        assertEquals(saved, CompoundTag().also { HollowEngine.onSave(it) })
    }

    @Test
    fun `the crate ships queued deliveries while they fit and picks up a met delivery`() = with(quests) {
        player.data[PENDING_DELIVERY] = listOf("supply:blog_selfie", "reward:blog_selfie")
        use(crate)
        val slots = player.containerMenu!!
        // Within 20 ticks both queued deliveries ship, supply stacks into slots 0 and 1 and reward
        // stacks into 2 and 3, and the queue empties.
        tick(20)
        assertEquals("[1 exposure:camera, 2 exposure:black_and_white_film, 16 minecraft:cooked_beef, 32 minecraft:torch]",
            (0..3).map { slots.getItem(it) }.toString())
        assertEquals(emptyList<String>(), player.data[PENDING_DELIVERY])

        (4..25).forEach { slots.setItem(it, item("minecraft:stone")) }
        // Slots 0 to 25 are now taken, leaving only slot 26, which holds grimstone.
        player.data[PENDING_DELIVERY] = listOf("supply:sci_samples")
        player.startQuest(questById("cult_first_message")!!)
        slots.setItem(26, item("eternal_starlight:grimstone", 3))
        tick(20)
        // The supply needs two free slots and none is free, so it stays queued.
        assertEquals(listOf("supply:sci_samples"), player.data[PENDING_DELIVERY], "two stacks wait for two free slots")
        // The 3 grimstone in the crate are counted as progress but do not meet the delivery.
        assertEquals(3, player.data[CRATE_PROGRESS])
        slots.setItem(4, item("eternal_starlight:grimstone", 2))
        tick(20)
        // With 3 + 2 = 5 grimstone in the crate the quest completes and 4 are taken, leaving 1.
        assertEquals(listOf(true, 1), listOf(player.isQuestDone("cult_first_message"), slots.getItem(26).count + slots.getItem(4).count))
    }

    @Test
    fun `the tracker shows the objective and a stack of expiring notices`() = with(quests) {
        player.startQuest(questById("blog_selfie")!!)
        tick(4)
        // The new-quest notice shows 4 ticks after the start, and the objective tracker 16 ticks
        // after that.
        assertEquals(listOf("<color=#f0d9a8>Новое задание</color>  Связь установлена"), overlay("lost_in_space:notice")!!.texts())
        tick(16)
        assertEquals(listOf("Связь установлена", "Снять себя"), overlay("lost_in_space:quest_hud")!!.texts())
        repeat(4) { player.notice("n$it") }
        tick(4)
        fun cards() = overlay("lost_in_space:notice")!!.find("notice-stack")!!.children.map { it.classes }.distinct()
        // Of four notices sent in a row, only the newest three are shown.
        assertEquals(listOf("n1", "n2", "n3"), overlay("lost_in_space:notice")!!.texts())
        tick(88)
        // 92 ticks after the notices every card is still plain; 4 ticks later they are marked
        // leaving, and 8 ticks after that the overlay is gone.
        assertEquals(listOf(listOf("notice-card")), cards())
        tick(4)
        assertEquals(listOf(listOf("notice-card", "leaving")), cards())
        tick(8)
        assertNull(overlay("lost_in_space:notice"))

        // An empty active quest removes the tracker.
        player.data[ACTIVE_QUEST] = ""
        tick(20)
        assertNull(overlay("lost_in_space:quest_hud"))
        player.startQuest(questById("blog_first_light")!!)
        tick(20)
        HollowEngine.onServerStopped(server)
        // Stopping the server with a tracker shown clears every overlay with no further tick.
        assertEquals(emptyMap<Int, Any>(), UiClient.overlays)
    }

    @Test
    fun `the first quest plays through from the start`() = with(quests) {
        use(terminal)
        // 180 ticks cover the briefing dialogue and the start of the quest.
        tick(180)
        use(crate)
        val slots = player.containerMenu!!
        fun crateItems() = (0..26).map { slots.getItem(it) }.filter { !it.isEmpty }.toString()
        // The supply delivery sits in the crate's first two slots.
        assertEquals("[1 exposure:camera, 2 exposure:black_and_white_film]", crateItems())
        (0..1).forEach { player.inventory.add(slots.getItem(it)); slots.setItem(it, ItemStack.EMPTY) }
        // Closes the crate screen through onClose, as Escape would.
        client.screen!!.onClose()
        // A photograph of the player in the plains; after 20 ticks the tracker moves on to the
        // shipping step.
        player.inventory.add(photograph(frame(Triple("minecraft:player", "Tester", 1.0)) { putString("biome", "minecraft:plains") }))
        tick(20)
        assertEquals(listOf("Связь установлена", "Отправить снимок через ящик"), overlay("lost_in_space:quest_hud")!!.texts())

        use(crate)
        val photo = player.inventory.items.indexOfFirst { it.item.id.path == "photograph" }
        // Moving the photo into slot 0 ships it, and within 40 ticks the reward stacks stand in
        // the crate in its place.
        slots.setItem(0, player.inventory.items[photo])
        player.inventory.items[photo] = ItemStack.EMPTY
        tick(40)
        assertEquals("[16 minecraft:cooked_beef, 32 minecraft:torch]", crateItems())
        use(terminal)
        tick(120)
        // The debriefing line fills in the subject name and the biome key taken from the shipped
        // photo.
        assertEquals("Заказчик: Кадр получен: Tester, biome.minecraft.plains. Живой и фотогеничный!", player.messages[4])
        assertEquals(listOf(true, emptyList<String>()), listOf(player.isQuestDone("blog_selfie"), player.data[QUESTS_DEBRIEF]))
    }
}
