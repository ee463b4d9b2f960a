/*
 * Checks the quest line from quests.kts and quest_list.kts on a test server: the registry order,
 * the briefing and debriefing queues, how steps advance, and the delivery and pickup queues kept
 * in player data. Quests are started, advanced and completed through the script's player
 * extensions, and the assertions read back data keys such as PENDING_DELIVERY, NOTICES and
 * QUESTS_DEBRIEF. selfie is a photograph whose frame shows the test player, and it meets the first
 * quest's photo step.
 */
import net.minecraft.server.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.scripting.ScriptHost
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.item

class QuestLineTest {
    private val server = startedServer()
    private val list = ScriptHost.import("lost_in_space/quest_list.kts") as Quest_list
    private val quests = ScriptHost.import("lost_in_space/quests.kts") as Quests
    private val player = Main.join(server, "Tester")
    private val selfie = photograph(frame(Triple("minecraft:player", "Tester", 1.0)) { putLong("timestamp", 5) })

    @Test
    fun `the first quest runs from briefing to debriefing and rewards`() = with(quests) {
        // 29 quests are registered, in order from blog_selfie to finale_signal.
        assertEquals(29, questRegistry.size)
        assertEquals(listOf("blog_selfie", "finale_signal"), listOf(questRegistry.keys.first(), questRegistry.keys.last()))
        val first = player.nextBriefing()!!
        assertEquals("blog_selfie", first.id)
        player.markBriefed(first)
        // Once marked briefed, the first quest is not offered again, and the next one is not
        // offered before it is done.
        assertNull(player.nextBriefing())
        player.startQuest(first)
        // Starting the quest queues its supply delivery and a new-quest notice.
        assertEquals(listOf("supply:blog_selfie"), player.data[PENDING_DELIVERY])
        assertEquals(listOf("<color=#f0d9a8>Новое задание</color>  Связь установлена"), player.data[NOTICES])

        player.advanceQuests()
        assertEquals(0, player.activeStep())
        player.inventory.add(selfie)
        player.advanceQuests()
        player.advanceQuests()
        // Holding the selfie moves step 0 on to 1, but the delivery step waits however often
        // advanceQuests runs.
        assertEquals(1, player.activeStep(), "a delivery is never completed by advancing")

        // The lambda returns how many stacks match a filter; a count of 1 for the selfie meets the
        // pickup.
        val (who, quest, _) = pendingPickup(listOf(player)) { filter -> if (filter.test(selfie)) 1 else 0 }!!
        who.completeTask(quest)
        assertTrue(player.isQuestDone("blog_selfie"))
        assertEquals(first, player.nextDebriefing())
        // Completion queues the reward after the supply and offers both the debriefing and the
        // next briefing.
        assertEquals(listOf("supply:blog_selfie", "reward:blog_selfie"), player.data[PENDING_DELIVERY])
        assertEquals("blog_first_light", player.nextBriefing()!!.id)
    }

    @Test
    fun `reach and check steps advance one a call and the last step closes the quest`() = with(quests) {
        quest("walk", list.CULT) {
            debriefing = "walk_end"
            revealsFactions = true
            reach("reach the start", "eternal_starlight:starlight", 80.5, 93.0, 104.5, 2.0)
            // The check step passes when its lambda is true at the moment of the call.
            check("fall") { it.fallDistance > 1f }
        }
        player.startQuest(questById("walk")!!)
        assertEquals(emptyList<String>(), player.data[PENDING_DELIVERY], "no supplies, no supply delivery")
        player.fallDistance = 2f
        // Each call advances at most one step.
        player.advanceQuests()
        assertEquals(1, player.activeStep())
        player.fallDistance = 0f
        player.advanceQuests()
        // A false check holds the quest on its step.
        assertEquals(1, player.activeStep())
        player.fallDistance = 2f
        player.advanceQuests()
        // Meeting the last step ends the quest, reveals the factions and queues its debriefing.
        assertNull(player.activeQuest())
        assertEquals(true, player.data[KNOWS_FACTIONS])
        assertEquals(listOf("walk"), player.data[QUESTS_DEBRIEF])
        assertEquals(emptyList<String>(), player.data[PENDING_DELIVERY], "no rewards, no reward delivery")

        repeat(10) { player.notice("n$it") }
        // Only the newest 8 notices are kept: of n0 to n9, n0 and n1 are dropped.
        assertEquals((2..9).map { "n$it" }, player.data[NOTICES])
    }

    @Test
    fun `deliveries go out in queue order and unknown tokens are dropped`() = with(quests) {
        val other = Main.join(server, "Other")
        player.data[PENDING_DELIVERY] = listOf("reward:nope", "supply:blog_selfie", "reward:blog_selfie")
        other.data[PENDING_DELIVERY] = listOf("supply:sci_survey")
        // Pulls deliveries until nextDelivery returns null, completing each one so that the next
        // call sees the rest of the queue.
        val labels = generateSequence { nextDelivery(listOf(player, other))?.also { completeDelivery(it) } }
            .map { "${it.player.name} ${it.label} ${it.stacks}" }.toList()
        // Dropping the unknown token ends Tester's turn in that call.
        assertEquals(listOf(
            "Other Снаряжение: Местная фауна [2 exposure:color_film]",
            "Tester Снаряжение: Связь установлена [1 exposure:camera, 2 exposure:black_and_white_film]",
            "Tester Оплата: Связь установлена [16 minecraft:cooked_beef, 32 minecraft:torch]",
        ), labels)

        // The cult quest's pickup needs 4 matching items: a count of 3 finds no pickup, and a
        // count of 4 finds the second player.
        other.startQuest(questById("cult_first_message")!!)
        assertNull(pendingPickup(listOf(player, other)) { 3 })
        assertEquals(other, pendingPickup(listOf(player, other)) { 4 }!!.first)
    }

    @Test
    fun `a shipment remembers the newest photo and a reset clears everything`() = with(quests) {
        val older = photograph(frame(Triple("a:b", "Старый", 1.0)) { putLong("timestamp", 1); putString("biome", "minecraft:desert") })
        val newer = photograph(frame(Triple("a:b", "", 1.0), Triple("a:c", "Голем", 1.0)) { putLong("timestamp", 9); putString("biome", "minecraft:plains") })
        // Of two shipped photos the one with the later timestamp is remembered, with its first
        // non-empty subject name, and a later shipment with no photo keeps that memory.
        player.rememberShipment(listOf(older, newer))
        player.rememberShipment(listOf(item("minecraft:stone")))
        assertEquals("biome.minecraft.plains" to "Голем", player.lastShotBiome() to player.lastShotSubject())

        player.startQuest(questById("blog_selfie")!!)
        player.resetQuests()
        // resetQuests clears the remembered shot, the active quest and the pending deliveries.
        assertEquals("" to "", player.lastShotBiome() to player.lastShotSubject())
        assertNull(player.activeQuest())
        assertEquals(emptyList<String>(), player.data[PENDING_DELIVERY])
    }
}
