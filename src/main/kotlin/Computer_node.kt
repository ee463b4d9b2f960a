/*
 * Runs a terminal on the attached NPC. Interacting plays a pending debriefing if one exists,
 * otherwise the next quest briefing, and opens a quest log UI when neither is available. Each
 * dialogue address from the imported quests gets its own DialogueController, and play looks
 * controllers up by that address. Open log sessions are kept per player UUID and refreshed every
 * 20 ticks. On stop the sessions are closed, and the controllers save and load their state in the
 * node's tag under their addresses.
 */
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.dialogue.DialogueCharacter
import ru.elrovex.hollowengine.common.dialogue.DialogueController
import ru.elrovex.hollowengine.common.dialogue.DialogueResult
import ru.elrovex.hollowengine.common.dialogue.StoryNumber
import ru.elrovex.hollowengine.common.dialogue.StoryReleaseCameraPacket
import ru.elrovex.hollowengine.common.dialogue.StoryString
import ru.elrovex.hollowengine.common.entities.NpcEntity
import ru.elrovex.hollowengine.common.scripting.annotations.Attach
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.nodes.NodeBinding
import ru.elrovex.hollowengine.common.scripting.nodes.NodeScript
import ru.elrovex.hollowengine.common.scripting.nodes.onInteract
import ru.elrovex.hollowengine.common.scripting.nodes.onLoad
import ru.elrovex.hollowengine.common.scripting.nodes.onSave
import ru.elrovex.hollowengine.common.scripting.nodes.onStop
import ru.elrovex.hollowengine.common.scripting.nodes.onUpdate
import ru.elrovex.hollowengine.common.scripting.nodes.ticks
import ru.elrovex.hollowengine.common.scripting.story.functions.player.send
import ru.elrovex.hollowengine.common.ui.net.UiSession
import ru.elrovex.hollowengine.common.ui.net.openUi
import ru.elrovex.hollowengine.common.ui.net.showAllHudLayers
import java.util.UUID
import kotlin.script.experimental.jvm.runCompiledScript

/**
 * Терминал на NPC: по взаимодействию проигрывает итог выполненного квеста или брифинг
 * следующего, а если нечего проигрывать — открывает журнал заказов.
 */
@Attach(NpcEntity::class)
@Import(file = ["quests.kts", "quest_list.kts"])
class Computer_node(
    path: String,
    binding: NodeBinding,
    private val importedQuests: Quests,
    private val importedQuestList: Quest_list,
    private val implicitServer: MinecraftServer,
    private val implicitNpc: NpcEntity,
) : NodeScript(path, binding) {


    /**
     * ### Вид текущего задания игрока
     *
     * Готовые строки для журнала заказов; строится в [orderView] и лежит в [Order].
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
     * Keys for the quest log UI; each lambda builds the default value for its key.
     */
    val Order: DataKey<QuestView> = DataKey("order", QuestView.serializer(), { QuestView() }, Sync.NEVER)
    val Header: DataKey<String> = DataKey("header", String.serializer(), { "Терминал" }, Sync.NEVER)
    val DoneCount: DataKey<Int> = DataKey("done", Int.serializer(), { 0 }, Sync.NEVER)

    val computer = implicitNpc

    /** Сеансы журнала — по игроку. */
    val logSessions = HashMap<UUID, UiSession>()

    /**
     * One controller per address, keyed by the address string; play, onSave and onLoad all reach
     * controllers through this map.
     */
    val dialogues: Map<String, DialogueController> = importedQuests.questStoryAddresses().associateWith {
        DialogueController(it)
    }

    init {
        // The handler is a suspend context because play suspends until the dialogue ends.
        computer.onInteract(this) { event ->
            val player = event.player as? ServerPlayer ?: return@onInteract

            // Пока какой-то диалог уже идёт, взаимодействие игнорируется.
            if (dialogues.values.any { it.isRunning }) return@onInteract

            // Сначала итог выполненного квеста, затем брифинг следующего.
            val debrief = with(importedQuests) { player.nextDebriefing() }
            val debriefing = debrief?.debriefing
            // Both values must be non-null; a debrief whose debriefing is null falls through to
            // the briefing branch.
            if (debrief != null && debriefing != null) {
                // markDebriefed runs only when the dialogue reached its end, so an interrupted or
                // failed debriefing stays unmarked.
                if (play(debriefing, player)) {
                    with(importedQuests) { player.markDebriefed(debrief) }
                }
                // Returns even when play failed, so a failed debriefing never moves on to a
                // briefing in the same interaction.
                return@onInteract
            }

            val quest = with(importedQuests) { player.nextBriefing() }
            if (quest == null) {
                // Нечего проигрывать — открывается журнал заказов.
                openLog(player)
                return@onInteract
            }
            val address = quest.briefing
            // A quest with a null briefing skips the dialogue and is marked and started right
            // away.
            if (address != null && !play(address, player)) {
                // Брифинг не доигран — квест не выдаётся.
                return@onInteract
            }
            // markBriefed runs before startQuest, and both run only after a finished briefing or
            // when there is no briefing.
            with(importedQuests) { player.markBriefed(quest) }
            with(importedQuests) { player.startQuest(quest) }
        }

        // Открытые журналы обновляются раз в 20 тиков.
        onUpdate(20.ticks) {
            // Skips the pass over the player list when no log is open.
            if (logSessions.isEmpty()) return@onUpdate
            // Walks online players, not the map, so a session whose player is not in the list is
            // not refreshed.
            for (player in server.playerList.players) {
                val session = logSessions[player.uuid] ?: continue
                // Only Order and DoneCount are pushed again; Header keeps the value set in
                // openLog.
                session.edit {
                    put(Order, orderView(player))
                    put(DoneCount, with(importedQuests) { player.completedQuests() }.size)
                }
            }
        }

        onStop {
            // Iterates over a copy, so the loop stays valid if closing a session runs its onClose
            // handler, which removes entries from logSessions.
            for (session in logSessions.values.toList()) {
                session.close()
            }
            // Clears any entries still present after the sessions are closed.
            logSessions.clear()
        }

        onSave { context ->
            for ((path, controller) in dialogues) {
                // Each controller writes under its own address, so load finds it only if the same
                // address set exists then.
                controller.save(path, context.tag)
            }
        }

        onLoad { context ->
            for ((path, controller) in dialogues) {
                controller.load(path, context.tag)
            }
        }
    }

    /**
     * ### Отыграть сценарий
     *
     * Возвращает, дошёл ли диалог до своего конца. `false` — и при неизвестном адресе,
     * и при сбое диалога.
     */
    suspend fun play(address: String, player: ServerPlayer): Boolean {
        val controller = dialogues[address]
        // An address not in dialogues sends a chat message and reports failure without starting
        // anything.
        if (controller == null) {
            send(player, "[Терминал] сценарий '$address' не объявлен ни в одном квесте")
            return false
        }

        val result = controller.start(player) {
            // Read once when the dialogue starts; an absent or null value counts as false because
            // of the strict comparison.
            val knows = player.data[importedQuests.KNOWS_FACTIONS] == true

            character("Терминал", DialogueCharacter.of(computer))
            character("Я",        DialogueCharacter.of(player))

            // Пока игрок не знает фракций, заказчики говорят без имён.
            character("Sunbeam",  DialogueCharacter.of(if (knows) importedQuestList.BLOG.title    else "Заказчик"))
            character("Гелиос",   DialogueCharacter.of(if (knows) importedQuestList.SCIENCE.title else "Заказчик"))
            character("Хор",      DialogueCharacter.of(if (knows) importedQuestList.CULT.title    else "Неизвестный канал"))

            // Переменные сценария.
            variables {
                // The scenario can reference these values as biome, subject and shots.
                put("biome", StoryString(with(importedQuests) { player.lastShotBiome() }))
                put("subject", StoryString(with(importedQuests) { player.lastShotSubject() }))
                put("shots", StoryNumber(with(importedQuests) { player.completedQuests() }.size))
            }
        }

        // Если диалог не дошёл до конца, камера и HUD возвращаются игроку.
        if (result !is DialogueResult.Finished) {
            // Runs for any result other than Finished, failures included, so camera and HUD are
            // handed back before the error message.
            StoryReleaseCameraPacket(400L).send(player)
            showAllHudLayers(player)
        }

        // Only Failed sends the error text; any other unfinished result also ends as false at the
        // return.
        if (result is DialogueResult.Failed) {
            send(player, "[Терминал] сбой связи: ${result.error.message}")
            return false
        }
        return result is DialogueResult.Finished
    }

    /** Открывает журнал заказов, закрывая прежний сеанс игрока. */
    fun openLog(player: ServerPlayer) {
        // The old session is removed before it is closed. Its onClose then finds no entry and
        // cannot drop the new session, which is stored only at the end.
        logSessions.remove(player.uuid)?.close()
        val session = player.openUi("lost_in_space:quest_log") {
            // Falls back to "Терминал" when the NPC has no display name.
            put(Header, computer.displayName?.string ?: "Терминал")
            put(Order, orderView(player))
            put(DoneCount, with(importedQuests) { player.completedQuests() }.size)
            // A client event whose action string is "close" closes this session.
            onEvent { payload ->
                if (payload.getString("action") == "close") close()
            }
            onClose { logSessions.remove(player.uuid) }
        }
        logSessions[player.uuid] = session
    }

    /**
     * Текущее задание игрока готовыми строками; пустой вид, если задания нет.
     */
    fun orderView(player: ServerPlayer): QuestView {
        // No current objective gives the default view, which has empty strings and zero step and
        // total.
        val (quest, task) = with(importedQuests) { player.currentObjective() } ?: return QuestView()
        // The pair gives the current count and the goal; for example now 2 and needed 5 gives "2 /
        // 5", while needed 1 gives an empty string.
        val (now, needed) = with(importedQuests) { task.progress(player) }
        // step is activeStep plus one, so a zero-based index of 0 is shown as 1 of
        // quest.tasks.size. For rewards, each entry is called with the player, null results are
        // dropped, and each item becomes count and name, as in "3x Name".
        return QuestView(
            id = quest.id,
            title = quest.title,
            summary = quest.summary,
            // Фракция видна, только если игрок знает фракции.
            faction = if (player.data[importedQuests.KNOWS_FACTIONS] != true) "" else quest.faction.title,
            accent = quest.faction.accent,
            task = task.text,
            // При цели в одну единицу прогресс не показывается.
            progress = if (needed <= 1) "" else "$now / $needed",
            step = with(importedQuests) { player.activeStep() } + 1,
            total = quest.tasks.size,
            rewards = quest.rewards.mapNotNull { it(player) }.map { "${it.count}x ${it.hoverName.string}" },
        )
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the compiled script class through Kotlin's JVM scripting host and passes the
            // command-line arguments along.
            runCompiledScript(Computer_node::class.java, *args)
        }
    }

}
