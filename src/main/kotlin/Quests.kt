import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.npcs.items.ItemFilter
import ru.elrovex.hollowengine.common.npcs.items.ItemMatchMode
import ru.elrovex.hollowengine.common.npcs.items.ItemRequest
import ru.elrovex.hollowengine.common.npcs.items.itemFilter
import ru.elrovex.hollowengine.common.npcs.items.itemRequest
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.annotations.SharedScript
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.item
import ru.elrovex.hollowengine.common.scripting.story.functions.player.countItems
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Quest definitions, per-player quest state, objective checks and the delivery queue.
 */
@SharedScript
@Import(file = ["photos.kts"])
class Quests(private val photos: Photos) {

    // Per-player state.
    val LAST_SHOT_BIOME = DataKey("lost_in_space:last_shot_biome", String.serializer(), { "" }, Sync.NEVER)
    val LAST_SHOT_SUBJECT = DataKey("lost_in_space:last_shot_subject", String.serializer(), { "" }, Sync.NEVER)
    val NOTICES = DataKey("lost_in_space:notices", ListSerializer(String.serializer()), { emptyList<String>() }, Sync.NEVER)

    /**
     * Maximum number of notices kept per player.
     */
    private val NOTICE_LIMIT = 8

    class Faction(
        val title: String,
        val accent: String
    )

    sealed interface QuestTask {
        val text: String
    }

    class HaveTask(
        override val text: String,
        val request: ItemRequest
    ) : QuestTask

    class DeliverTask(
        override val text: String,
        val request: ItemRequest
    ) : QuestTask

    class ReachTask(
        override val text: String,
        val world: String,
        val x: Double,
        val y: Double,
        val z: Double,
        val radius: Double
    ) : QuestTask

    class CheckTask(
        override val text: String,
        val condition: (ServerPlayer) -> Boolean
    ) : QuestTask


    class Quest(
        val id: String,
        val faction: Faction,
        val title: String,
        val summary: String,
        val briefing: String?,
        val debriefing: String?,
        val requires: List<String>,
        val tasks: List<QuestTask>,
        val supplies: List<(ServerPlayer) -> ItemStack?>,
        val rewards: List<(ServerPlayer) -> ItemStack?>,
        val revealsFactions: Boolean,
    )

    /** Collects a quest's fields, tasks, supplies and rewards; see [quest]. */
    inner class QuestBuilder(private val id: String, private val faction: Faction) {
        /**
         * Title defaults to the quest id.
         */
        var title = id
        var summary = ""
        var briefing: String? = null
        var debriefing: String? = null
        var revealsFactions = false
        private val required = mutableListOf<String>()
        private val tasks = mutableListOf<QuestTask>()
        private val supplies = mutableListOf<(ServerPlayer) -> ItemStack?>()
        private val rewards = mutableListOf<(ServerPlayer) -> ItemStack?>()

        /** Prerequisite quests; this quest is hidden until all of them are done. */
        fun requires(vararg ids: String) {
            required += ids
        }

        /** Objective: hold `count` items of `itemId` in the inventory. */
        fun have(text: String, itemId: String, count: Int = 1) {
            tasks += HaveTask(text, questItem(itemId, count))
        }

        /** Objective: drop matching stacks into the delivery crate. */
        fun deliver(text: String, itemId: String, count: Int = 1) {
            tasks += DeliverTask(text, questItem(itemId, count))
        }

        /** Objective: be in `world` within `radius` blocks of (x, y, z). */
        fun reach(text: String, world: String, x: Double, y: Double, z: Double, radius: Double = 6.0) {
            tasks += ReachTask(text, world, x, y, z, radius)
        }

        /** Objective: a free-form check. */
        fun check(text: String, block: (ServerPlayer) -> Boolean) {
            tasks += CheckTask(text, block)
        }

        /** Objective: hold photos matching the described scene. */
        fun havePhoto(text: String, count: Int = 1, block: Photos.PhotoSpec.() -> Unit) {
            tasks += HaveTask(text, itemRequest(photos.photoFilter(photos.photoSpec(block)), count))
        }

        /** Objective: drop a matching photo into the delivery crate. */
        fun deliverPhoto(text: String, count: Int = 1, block: Photos.PhotoSpec.() -> Unit) {
            tasks += DeliverTask(text, itemRequest(photos.photoFilter(photos.photoSpec(block)), count))
        }

        /** Item shipped when the quest starts. */
        fun supply(itemId: String, count: Int = 1) {
            // The stack is built fresh each time the delivery is read.
            supplies += { item(itemId, count) }
        }

        /** Stack built for the player, shipped when the quest starts. */
        fun supply(block: (ServerPlayer) -> ItemStack?) {
            supplies += block
        }

        /**
         * Item shipped when the quest is completed, built fresh each time the delivery is read.
         */
        fun reward(itemId: String, count: Int = 1) {
            rewards += { item(itemId, count) }
        }

        /** Stack built for the player, shipped when the quest is completed. */
        fun reward(block: ServerPlayer.() -> ItemStack?) {
            rewards += block
        }

        /**
         * Copies the lists, so later builder calls don't change the built quest.
         */
        internal fun build() = Quest(
            id, faction, title, summary, briefing, debriefing,
            required.toList(), tasks.toList(), supplies.toList(), rewards.toList(), revealsFactions
        )
    }

    fun ServerPlayer.rememberShipment(stacks: List<ItemStack>) {
        // Takes the newest frame by timestamp across all shipped stacks. If there are no frames,
        // it returns early and the previous biome and subject stay.
        val frame = stacks.flatMap { with(photos) { it.photoFrames() } }.maxByOrNull { it.timestamp } ?: return
        data.set(LAST_SHOT_BIOME, photos.biomeName(frame.biome))
        // Stores the first subject name, or "" when the frame has none.
        data.set(LAST_SHOT_SUBJECT, with(photos) { frame.subjectNames() }.getOrElse(0) { "" })
    }

    /**
     * "" when nothing has been recorded.
     */
    fun ServerPlayer.lastShotBiome() = data.get(LAST_SHOT_BIOME)
    fun ServerPlayer.lastShotSubject() = data.get(LAST_SHOT_SUBJECT)

    /** Appends a line to the player's notice feed, keeping the last [NOTICE_LIMIT] lines. */
    fun ServerPlayer.notice(text: String) {
        // With 8 notices stored, adding one drops the oldest, so the list stays oldest first.
        data.update(NOTICES) { (it + text).takeLast(NOTICE_LIMIT) }
    }



    /** Request for `count` items of `id`, matched by item only. */
    fun questItem(id: String, count: Int = 1): ItemRequest =
        itemRequest(itemFilter(item(id), mode = ItemMatchMode.ITEM_ONLY), count)

    /**
     * Insertion order decides which available quest nextBriefing offers first.
     */
    val questRegistry = LinkedHashMap<String, Quest>()
    fun quest(id: String, faction: Faction, block: QuestBuilder.() -> Unit) {
        // Registering an id again replaces the quest but keeps its original position in the
        // registry order.
        questRegistry[id] = QuestBuilder(id, faction).apply(block).build()
    }

    fun questById(id: String): Quest? = questRegistry[id]

    /** Distinct briefing and debriefing addresses of all quests. */
    fun questStoryAddresses(): List<String> =
        questRegistry.values.flatMap { listOfNotNull(it.briefing, it.debriefing) }.distinct()

    /** Per-player quest state. */
    val IS_COMPUTER = DataKey("lost_in_space:is_computer", Boolean.serializer(), { false }, Sync.NEVER)
    val IS_CRATE = DataKey("lost_in_space:is_crate", Boolean.serializer(), { false }, Sync.NEVER)

    val QUESTS_DONE = DataKey("lost_in_space:quests_done", ListSerializer(String.serializer()), { emptyList<String>() }, Sync.NEVER)
    val ACTIVE_QUEST = DataKey("lost_in_space:active_quest", String.serializer(), { "" }, Sync.NEVER)
    val ACTIVE_STEP = DataKey("lost_in_space:active_step", Int.serializer(), { 0 }, Sync.NEVER)
    val KNOWS_FACTIONS = DataKey("lost_in_space:knows_factions", Boolean.serializer(), { false }, Sync.NEVER)
    val QUESTS_BRIEFED = DataKey("lost_in_space:quests_briefed", ListSerializer(String.serializer()), { emptyList<String>() }, Sync.NEVER)
    val QUESTS_DEBRIEF = DataKey("lost_in_space:quests_debrief", ListSerializer(String.serializer()), { emptyList<String>() }, Sync.NEVER)
    val PENDING_DELIVERY = DataKey("lost_in_space:pending_delivery", ListSerializer(String.serializer()), { emptyList<String>() }, Sync.NEVER)

    /** Progress toward the active delivery task's count. */
    val CRATE_PROGRESS = DataKey("lost_in_space:crate_progress", Int.serializer(), { 0 }, Sync.NEVER)

    fun ServerPlayer.completedQuests() = data.get(QUESTS_DONE)

    /**
     * "" means no active quest. An id missing from the registry also reads as none.
     */
    fun ServerPlayer.activeQuest() =
        data.get(ACTIVE_QUEST).takeIf { it.isNotEmpty() }?.let(::questById)

    fun ServerPlayer.activeStep() = data.get(ACTIVE_STEP)

    /** Delivery token prefixes; the quest id follows. */
    private val SUPPLY_PREFIX = "supply:"
    /**
     * Both prefixes end in a colon, which nextDelivery splits on to recover the quest id.
     */
    private val REWARD_PREFIX = "reward:"

    fun ServerPlayer.isQuestDone(id: String) = id in completedQuests()

    /** Unfinished, not active, and with all prerequisites done. */
    fun ServerPlayer.availableQuests(): List<Quest> {
        val done = completedQuests()
        val active = data.get(ACTIVE_QUEST)
        // Active, done and blocked quests are excluded. A quest with no prerequisites passes the
        // all() check.
        return questRegistry.values.filter { quest ->
            quest.id != active && quest.id !in done && quest.requires.all { it in done }
        }
    }

    /** First available quest not yet briefed; none while a quest is active. */
    fun ServerPlayer.nextBriefing(): Quest? {
        // Briefings are offered only while no quest is active.
        if (activeQuest() != null) return null
        val briefed = data.get(QUESTS_BRIEFED)
        return availableQuests().firstOrNull { it.id !in briefed }
    }

    /**
     * Ids not in the registry are skipped but stay in the list.
     */
    fun ServerPlayer.nextDebriefing(): Quest? =
        data.get(QUESTS_DEBRIEF).firstNotNullOfOrNull(::questById)

    fun ServerPlayer.markBriefed(quest: Quest) {
        // Skips ids already present, so each quest is briefed at most once in the list.
        data.update(QUESTS_BRIEFED) { if (quest.id in it) it else it + quest.id }
    }

    fun ServerPlayer.markDebriefed(quest: Quest) {
        // Removes one occurrence, and ids are added here only once.
        data.update(QUESTS_DEBRIEF) { it - quest.id }
    }

    fun ServerPlayer.startQuest(quest: Quest) {
        // Does nothing while another quest is active or if this one is already done.
        if (activeQuest() != null || isQuestDone(quest.id)) return
        data.set(ACTIVE_QUEST, quest.id)
        data.set(ACTIVE_STEP, 0)
        notice("<color=#f0d9a8>Новое задание</color>  ${quest.title}")
        // The supply token is queued only when the quest has supplies.
        if (quest.supplies.isNotEmpty()) requestDelivery(this, SUPPLY_PREFIX + quest.id)
    }

    /**
     * Null when the quest isn't the active one or the step is past the last task.
     */
    fun ServerPlayer.currentTask(quest: Quest) =
        quest.tasks.takeIf { activeQuest()?.id == quest.id }?.getOrNull(activeStep())

    /** Advances the quest by one step; after the last step also queues its debriefing and rewards. */
    fun ServerPlayer.completeTask(quest: Quest) {
        // Calls for a quest other than the active one are ignored.
        if (activeQuest()?.id != quest.id) return
        // With 3 tasks, step 1 moves to step 2, and step 2 finishes the quest because next equals
        // the size.
        val next = activeStep() + 1
        if (next < quest.tasks.size) {
            // Step forward only; the debriefing and delivery are for the whole quest.
            data.set(ACTIVE_STEP, next)
            notice("<color=#8c7a5c>Дальше</color>  ${quest.tasks[next].text}")
            return
        }
        data.set(ACTIVE_QUEST, "")
        data.set(ACTIVE_STEP, 0)
        // Avoids a duplicate entry if the quest is completed again after a reset of the active
        // state.
        data.update(QUESTS_DONE) { if (quest.id in it) it else it + quest.id }
        if (quest.revealsFactions) {
            data.set(KNOWS_FACTIONS, true)
        }
        // A debriefing is queued only when the quest defines one.
        if (quest.debriefing != null) {
            data.update(QUESTS_DEBRIEF) { if (quest.id in it) it else it + quest.id }
        }
        notice("<color=#7fd88a>Задание закрыто</color>  ${quest.title}")
        // A reward token is queued only when there are rewards to ship.
        if (quest.rewards.isNotEmpty()) requestDelivery(this, REWARD_PREFIX + quest.id)
    }

    /** Back to a fresh start. */
    fun ServerPlayer.resetQuests() {
        data.set(QUESTS_DONE, emptyList())
        data.set(KNOWS_FACTIONS, false)
        data.set(LAST_SHOT_BIOME, "")
        data.set(LAST_SHOT_SUBJECT, "")
        data.set(ACTIVE_QUEST, "")
        data.set(ACTIVE_STEP, 0)
        data.set(QUESTS_BRIEFED, emptyList())
        data.set(QUESTS_DEBRIEF, emptyList())
        data.set(PENDING_DELIVERY, emptyList())
        data.set(CRATE_PROGRESS, 0)
    }


    /** (held, needed) for the task. */
    fun QuestTask.progress(player: ServerPlayer): Pair<Int, Int> = when (this) {
        is HaveTask -> player.countItems(request.filter).coerceAtMost(request.count) to request.count
        is DeliverTask -> player.data.get(CRATE_PROGRESS).coerceAtMost(request.count) to request.count
        else -> 0 to 0
    }

    /**
     * Squared distances avoid a square root; a radius of 6.0 allows up to 36.0. DeliverTask is
     * never satisfied here, so advanceQuests can't complete it.
     */
    fun QuestTask.isSatisfied(player: ServerPlayer): Boolean = when (this) {
        is HaveTask -> player.countItems(request.filter) >= request.count
        is DeliverTask -> false // Handled by pendingPickup.
        is ReachTask -> player.level().dimension().location().toString() == world &&
                player.distanceToSqr(x, y, z) <= radius * radius

        is CheckTask -> condition(player)
    }

    /** Completes the current task if it is satisfied. */
    fun ServerPlayer.advanceQuests() {
        // Only the current step is checked, so one call advances at most one task.
        val (quest, task) = currentObjective() ?: return
        if (task.isSatisfied(this)) completeTask(quest)
    }

    fun ServerPlayer.currentObjective(): Pair<Quest, QuestTask>? {
        val quest = activeQuest() ?: return null
        // Null when the step index is beyond the quest's tasks.
        return quest to (quest.tasks.getOrNull(activeStep()) ?: return null)
    }

    /** One pending shipment for a player. */
    class DeliveryJob(
        val player: ServerPlayer,
        val token: String,
        val stacks: List<ItemStack>,
        val label: String
    )

    private fun requestDelivery(player: ServerPlayer, token: String) {
        /**
         * Appends without checking for duplicates; each entry becomes its own shipment.
         */
        player.data.update(PENDING_DELIVERY) { it + token }
    }

    /** First pending shipment of the first player in `players` that has one. */
    fun nextDelivery(players: List<ServerPlayer>): DeliveryJob? {
        for (player in players) {
            // Only each player's oldest token is looked at. Later tokens wait until it is dropped,
            // so shipments go out in queue order.
            val token = player.data.get(PENDING_DELIVERY).firstOrNull() ?: continue
            // Everything after the first colon is the quest id, so "reward:q:1" gives "q:1". Both
            // prefixes contain exactly one colon.
            val quest = questById(token.substringAfter(':'))
            if (quest == null) {
                // Token of an unknown quest; drop it from the queue.
                dropDelivery(player, token)
                continue
            }
            // Any token not starting with the supply prefix is treated as a reward.
            return if (token.startsWith(SUPPLY_PREFIX))
                DeliveryJob(
                    player, token, quest.supplies.mapNotNull { it(player) },
                    "Снаряжение: ${quest.title}"
                )
            else
                DeliveryJob(
                    player, token, quest.rewards.mapNotNull { it(player) },
                    "Оплата: ${quest.title}"
                )
        }
        return null
    }

    fun completeDelivery(job: DeliveryJob) {
        // Until this runs, nextDelivery keeps returning the same job for this player.
        dropDelivery(job.player, job.token)
    }

    private fun dropDelivery(player: ServerPlayer, token: String) {
        // Removes only the first occurrence of the token, so a token queued twice still ships once
        // more. Absent tokens leave the list unchanged.
        player.data.update(PENDING_DELIVERY) { list ->
            list.indexOf(token).let { if (it < 0) list else list.subList(0, it) + list.subList(it + 1, list.size) }
        }
    }

    /** The active delivery objective, if any. */
    fun ServerPlayer.currentDeliverTask() =
        currentObjective()?.let { (quest, task) -> if (task is DeliverTask) quest to task else null }

    /** First player whose active delivery task has enough matching items in the crate, as counted by `inCrate`. */
    fun pendingPickup(players: List<ServerPlayer>, inCrate: (ItemFilter) -> Int): Triple<ServerPlayer, Quest, DeliverTask>? {
        for (player in players) {
            // Players without an active delivery objective are skipped.
            val (quest, task) = player.currentDeliverTask() ?: continue
            // Uses the first player in list order whose crate count reaches the requested count.
            if (inCrate(task.request.filter) >= task.request.count) return Triple(player, quest, task)
        }
        return null
    }
}
