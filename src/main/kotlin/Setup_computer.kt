/*
 * Spawns two invisible, hidden-nameplate NPCs with blocking hitboxes at fixed coordinates in the
 * starlight world: a terminal and a dispatch crate. Each gets a flag from the imported Quests keys
 * and its own node script, then has its yaw pinned and its AI disabled.
 */
import ru.elrovex.hollowengine.common.attachments.components.NameplateMode
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.entities.NpcEntity
import ru.elrovex.hollowengine.common.npcs.HitboxMode
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.nodes.EntityNodeRuntime
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.npc
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.pos
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.rotation

@Import("lost_in_space/quests.kts")
class Setup_computer(private val quests: Quests) {
    val WORLD = "eternal_starlight:starlight"

    val computer = npc(
        pos = pos(79.5, 93.0, 103.55),
        name = "Терминал",
        model = "lost_in_space:models/computer.glb", // модель терминала
        props = rotation(180.0f, 0f),
        world = WORLD,
        nameplateMode = NameplateMode.HIDDEN
    )

    /**
     * Declared without a value, so the init block must assign it exactly once.
     */
    val crate: NpcEntity

    init {
        computer.hitboxMode = HitboxMode.BLOCKING; computer.isInvisible = true
        // This flag under the Quests key marks the entity as the terminal; the crate gets IS_CRATE
        // instead.
        computer.data[quests.IS_COMPUTER] = true
        // один graph на NPC; у другого — другой graph (delivery)
        EntityNodeRuntime.attach(computer, "scripts/lost_in_space/computer.node.kts")
        crate = npc(
            pos = pos(76.37, 93.5, 99.38),
            name = "Ящик отправки",
            model = "lost_in_space:models/drone.glb",
            props = rotation(-90.0f, 0f),
            world = WORLD,
            nameplateMode = NameplateMode.HIDDEN
        )
        crate.hitboxMode = HitboxMode.BLOCKING
        crate.data[quests.IS_CRATE] = true
        crate.isInvisible = true
        EntityNodeRuntime.attach(crate, "scripts/lost_in_space/delivery.node.kts")
        // Setting both current and previous-tick (O) yaw to 180 stops the first frame from
        // interpolating from an older rotation.
        computer.yRot = 180f; computer.yBodyRot = 180f; computer.yHeadRot = 180f
        computer.yRotO = 180f; computer.yBodyRotO = 180f; computer.yHeadRotO = 180f

        crate.yRot = 90f; crate.yBodyRot = 90f; crate.yHeadRot = 90f
        crate.yRotO = 90f; crate.yBodyRotO = 90f; crate.yHeadRotO = 90f
        // With AI off, the yaw just set should stay put.
        computer.setNoAi(true)
        crate.setNoAi(true)
    }
}
