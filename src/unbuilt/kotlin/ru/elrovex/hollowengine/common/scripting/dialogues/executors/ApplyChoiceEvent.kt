/*
 * Forge event carrying a player and the choice index that player picked.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import net.minecraft.world.entity.player.Player
import net.minecraftforge.eventbus.api.Event

class ApplyChoiceEvent(val player: Player, val choice: Int) : Event()
