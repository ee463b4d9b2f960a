import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.item

/** The stand-in's world with the engine started on it, as the game's main builds it. */
fun startedServer(): MinecraftServer = Main.buildWorld().also { HollowEngine.onServerStarted(it) }

/** A photo frame as Exposure records it; entities are (id, name, distance). */
fun frame(vararg entities: Triple<String, String, Double>, extra: CompoundTag.() -> Unit = {}) = CompoundTag().apply {
    put("extra_data", CompoundTag().apply(extra))
    put("entities_in_frame", ListTag().apply {
        entities.forEach { (id, name, distance) -> add(CompoundTag().apply { putString("id", id); putString("name", name); putDouble("distance", distance) }) }
    })
}

fun photograph(frame: CompoundTag): ItemStack = item("exposure:photograph").also { it.set(DataComponents.PHOTOGRAPH_FRAME, frame) }

/** The texts of the tree, in order. */
fun ru.elrovex.hollowengine.client.ui.UiNode.texts(): List<String> = listOfNotNull(text) + children.flatMap { it.texts() }
