// Stand-in for the game's client player (the game is the host and is not rebuilt).
package net.minecraft.client.player

import net.minecraft.world.entity.player.Player

class LocalPlayer : Player()
