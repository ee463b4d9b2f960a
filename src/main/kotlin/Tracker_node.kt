/*
 * Keeps two per-player overlays on the server in step with quest state. Every 20 ticks it advances
 * each online player's quests and rewrites the quest HUD from the current objective. Every 4 ticks
 * it drains pending notice texts from player data into a short per-player queue, where each entry
 * is stamped with an expiry tick. The visible list is then pushed to a notice overlay. Session
 * maps and queues are pruned to online players on each pass, and all of them are closed and
 * cleared on stop.
 */
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.nodes.NodeBinding
import ru.elrovex.hollowengine.common.scripting.nodes.NodeScript
import ru.elrovex.hollowengine.common.scripting.nodes.ticks
import ru.elrovex.hollowengine.common.scripting.nodes.onStop
import ru.elrovex.hollowengine.common.scripting.nodes.onUpdate
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.sec
import ru.elrovex.hollowengine.common.ui.net.showOverlay
import ru.elrovex.hollowengine.common.ui.net.UiSession

@Import(file = ["quests.kts", "quest_list.kts"])
class Tracker_node(
    path: String,
    binding: NodeBinding,
    private val quests: Quests,
    private val questList: Quest_list,
    private val implicitServer: MinecraftServer,
) : NodeScript(path, binding) {
    val HudTitle = DataKey("title", String.serializer(), { "" }, Sync.NEVER)
    val HudTask = DataKey("task", String.serializer(), { "" }, Sync.NEVER)
    val HudProgress = DataKey("progress", String.serializer(), { "" }, Sync.NEVER)
    val HudAccent = DataKey("accent", String.serializer(), { "#8899aa" }, Sync.NEVER)

    /** Стопка плашек: список передаётся в оверлей целиком. */
    val Notices = DataKey(
        "notices",
        ListSerializer(NoticeView.serializer()),
        { emptyList<NoticeView>() },
        Sync.NEVER,
    )

    @Serializable
    data class NoticeView(val text: String = "", val leaving: Boolean = false)

    /**
     * Open overlay sessions keyed by player UUID; an entry whose session is no longer open is
     * replaced by a new overlay on the next refresh.
     */
    val huds = HashMap<UUID, UiSession>()
    val noticeHuds = HashMap<UUID, UiSession>()

    /** Сколько тиков живёт плашка с момента появления, и за сколько тиков до конца «уезжает». */
    val NOTICE_TICKS = 5.sec
    val NOTICE_LEAVE_TICKS = 8
    val NOTICE_VISIBLE = 3

    /**
     * expiresAt is an overworld game-time tick, compared against the same clock in pumpNotices.
     */
    class ShownNotice(val text: String, val expiresAt: Long)
    val shown = HashMap<UUID, MutableList<ShownNotice>>()

    init {
        onUpdate(20.ticks) {
            val online = server.playerList.players
            // Drops map entries for players who are no longer online.
            huds.keys.retainAll(online.map { it.uuid }.toSet())
            for (player in online) {
                with(quests) { player.advanceQuests() }
                refreshHud(player)
            }
        }

        onUpdate(4.ticks) {
            val online = server.playerList.players
            val onlineIds = online.map { it.uuid }.toSet()
            noticeHuds.keys.retainAll(onlineIds)
            shown.keys.retainAll(onlineIds)
            // Overworld game time is the shared clock for stamping and expiring notices.
            val now = server.overworld().gameTime
            for (player in online) pumpNotices(player, now)
        }

        onStop {
            huds.values.forEach { it.close() }
            huds.clear()
            noticeHuds.values.forEach { it.close() }
            noticeHuds.clear()
            shown.clear()
        }
    }

    fun refreshHud(player: ServerPlayer) {
        // With no current objective, the HUD session is closed and forgotten, and nothing else is
        // updated.
        val (quest, task) = with(quests) { player.currentObjective() } ?: run {
            huds.remove(player.uuid)?.close()
            return
        }
        val (have, need) = with(quests) { task.progress(player) }

        val session = huds[player.uuid]?.takeIf { it.isOpen }
            ?: player.showOverlay("lost_in_space:quest_hud").also { huds[player.uuid] = it }

        session.edit {
            put(HudTitle, quest.title)
            put(HudTask, task.text)
            // Progress text appears only for multi-step tasks: need 5, have 2 gives "2 / 5", while
            // need 1 gives an empty string.
            put(HudProgress, if (need > 1) "$have / $need" else "")
            put(HudAccent, quest.faction.accent)
        }
    }

    fun pumpNotices(player: ServerPlayer, now: Long) {
        val queue = shown.getOrPut(player.uuid) { mutableListOf() }

        val incoming = player.data[quests.NOTICES]
        if (incoming.isNotEmpty()) {
            // Clearing the stored list means each incoming text is queued exactly once.
            player.data[quests.NOTICES] = emptyList()
            for (text in incoming) queue += ShownNotice(text, now + NOTICE_TICKS)
            // Keeps only the newest NOTICE_VISIBLE entries: with 2 queued and 3 incoming, the
            // queue holds 5 and the two oldest are removed.
            while (queue.size > NOTICE_VISIBLE) queue.removeAt(0)
        }

        // hadAny lets the overlay close on the pass where the last notice expires, rather than on
        // every idle pass.
        val hadAny = queue.isNotEmpty()
        queue.removeAll { it.expiresAt <= now }
        if (queue.isEmpty()) {
            if (hadAny) noticeHuds.remove(player.uuid)?.close()
            return
        }

        val session = noticeHuds[player.uuid]?.takeIf { it.isOpen }
            ?: player.showOverlay("lost_in_space:notice").also { noticeHuds[player.uuid] = it }

        // An entry is flagged as leaving within its last NOTICE_LEAVE_TICKS ticks: with expiry at
        // 1000 and now at 994, 6 ≤ 8, so it is marked leaving.
        session.put(Notices, queue.map { NoticeView(it.text, it.expiresAt - now <= NOTICE_LEAVE_TICKS) })
    }
}
