import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleContainer
import net.minecraft.world.item.ItemStack
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.entities.NpcEntity
import ru.elrovex.hollowengine.common.npcs.items.ItemFilter
import ru.elrovex.hollowengine.common.scripting.annotations.Attach
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.nodes.NodeBinding
import ru.elrovex.hollowengine.common.scripting.nodes.NodeScript
import ru.elrovex.hollowengine.common.scripting.nodes.onInteract
import ru.elrovex.hollowengine.common.scripting.nodes.onUpdate
import ru.elrovex.hollowengine.common.scripting.nodes.ticks
import ru.elrovex.hollowengine.common.ui.net.openUi

/**
 * Ящик отправки на NPC: по взаимодействию открывает свои слоты; раз в 20 тиков выкладывает
 * посылки из очереди доставки и забирает то, что игрок положил для задания на отправку.
 */
@Attach(NpcEntity::class)
@Import(file = ["quests.kts"])
class Delivery_node(
    path: String,
    binding: NodeBinding,
    private val quests: Quests,
    private val implicitServer: MinecraftServer,
    private val implicitNpc: NpcEntity,
) : NodeScript(path, binding) {

    val crate = implicitNpc

    /** Слоты ящика: три ряда по девять. */
    val container = SimpleContainer(27)

    init {
        crate.onInteract(this) { event ->
            val player = event.player as? ServerPlayer ?: return@onInteract
            player.openUi("lost_in_space:crate", container)
        }

        onUpdate(20.ticks) {
            val players = server.playerList.players
            // Посылки выкладываются по очереди, пока для следующей хватает пустых слотов.
            while (true) {
                val job = quests.nextDelivery(players) ?: break
                if (job.stacks.size > freeSlots().size) break
                job.stacks.zip(freeSlots()).forEach { (stack, slot) -> container.setItem(slot, stack) }
                with(quests) { job.player.notice("<color=#f0d9a8>В ящике</color>  ${job.label}") }
                quests.completeDelivery(job)
            }

            for (player in players) {
                val (_, task) = with(quests) { player.currentDeliverTask() } ?: continue
                player.data[quests.CRATE_PROGRESS] = count(task.request.filter)
            }

            // Набралось на задание: предметы уходят из ящика, задание закрывается.
            val (player, quest, task) = quests.pendingPickup(players) { count(it) } ?: return@onUpdate
            val shipped = take(task.request.filter, task.request.count)
            with(quests) {
                player.rememberShipment(shipped)
                player.data[CRATE_PROGRESS] = 0
                player.completeTask(quest)
            }
        }
    }

    private fun freeSlots() = (0 until container.containerSize).filter { container.getItem(it).isEmpty }

    /** Сколько в ящике предметов, подходящих под фильтр. */
    fun count(filter: ItemFilter) =
        (0 until container.containerSize).map(container::getItem).filter { !it.isEmpty && filter.test(it) }.sumOf { it.count }

    /** Вынимает из ящика [count] подходящих предметов, слот за слотом. */
    fun take(filter: ItemFilter, count: Int): List<ItemStack> {
        var left = count
        val taken = mutableListOf<ItemStack>()
        for (slot in 0 until container.containerSize) {
            val stack = container.getItem(slot)
            if (left == 0 || stack.isEmpty || !filter.test(stack)) continue
            taken += stack.split(left)
            left -= taken.last().count
        }
        return taken
    }
}
