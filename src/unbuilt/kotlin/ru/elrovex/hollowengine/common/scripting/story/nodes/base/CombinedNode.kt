/*
 * Runs several child nodes side by side, ticking every unfinished child each tick and flagging it
 * done once its tick returns false. Children and flags are saved and restored in the map's
 * iteration order, so the order of the list matters.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.base

import net.minecraft.nbt.ByteTag
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import ru.elrovex.hollowengine.common.scripting.story.nodes.Node

class CombinedNode(nodes: List<Node>) : Node() {
    /**
     * associateWith keeps insertion order, and a node listed twice collapses into one entry.
     */
    val nodes = nodes.associateWith { BooleanValue(false) }

    init {
        nodes.forEach {
            it.setParent(this@CombinedNode)
        }
    }

    override fun tick(): Boolean {
        this.nodes.forEach { (node, state) ->
            if (!state.data) {
                if (!node.tick()) {
                    state.data = true
                }
            }
        }

        // Keeps running while at least one child node has not completed
        return nodes.values.any { !it.data }
    }

    override fun serializeNBT(): CompoundTag {
        val nbt = CompoundTag()

        serializeNodes(nbt, "nodes", nodes.keys)

        val list = ListTag()
        list.addAll(nodes.values.map { ByteTag.m_128273_(it.data) })

        nbt.m_128365_("completed", list)

        return nbt
    }

    override fun deserializeNBT(nbt: CompoundTag) {
        deserializeNodes(nbt, "nodes", nodes.keys)

        // Type 1 asks for byte tags, and a flag is read back by index, one per child.
        val list = nbt.m_128437_("completed", 1)
        nodes.values.forEachIndexed { i, it ->
            it.data = list[i] as ByteTag == ByteTag.f_128257_
        }
    }
}
