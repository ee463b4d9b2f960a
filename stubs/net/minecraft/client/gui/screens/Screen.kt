// Stand-in for the game's screens (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.client.gui.screens

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

open class Screen(val title: Component) {
    open fun init() {}
    open fun tick() {}
    open fun removed() {}
    open fun isPauseScreen() = true

    /** What Escape does. */
    open fun onClose() = Minecraft.getInstance().setScreen(null)
}
