/*
 * Forge event naming a player; waitAction listens for one whose player matches its own.
 */
package ru.elrovex.hollowengine.common.scripting.dialogues.executors

import net.minecraft.world.entity.player.Player
import net.minecraftforge.eventbus.api.Event

class WaitActionEvent(val player: Player) : Event()
