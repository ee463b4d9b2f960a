/*
 * Draws a cursor icon centred on a point, fading it in or out after its enable flag changes. The
 * flag's setter stamps startTime, and draw measures progress from that stamp, clamped to 0..1.
 */
package ru.elrovex.hollowengine.client.screen

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.screens.Screen
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import ru.elrovex.hc.HollowCore
import ru.elrovex.hc.client.utils.rl

object MouseDriver {
    val texture: ResourceLocation = "hollowengine:textures/gui/icons/mouse.png".rl

    /**
     * Any assignment, even of the same value, restarts the fade from the current time.
     */
    var enable = false
        set(value) {
            startTime = getCurrentTime()
            field = value
        }

    private var startTime = 0

    private fun getCurrentTime() = Minecraft.m_91087_().f_91073_?.m_46467_()?.toInt() ?: 0

    fun draw(gui: Gui, stack: PoseStack, x: Int, y: Int, partialTick: Float) {
        // Fades the cursor in or out over 20 ticks after the state changes
        var progress =
            Mth.m_14036_((getCurrentTime() - startTime + partialTick) / 20f, 0f, 1f)

        // For example, 5 ticks after disabling with partialTick 0, a progress of 0.25 becomes an
        // alpha of 0.75.
        if (!enable) progress = 1f - progress

        if (progress > 0f) {
            if (progress != 1f) HollowCore.LOGGER.info(progress)
            RenderSystem.m_69478_()
            RenderSystem.m_69453_()
            RenderSystem.m_157456_(0, texture)
            RenderSystem.m_157429_(1f, 1f, 1f, progress)
            stack.m_85836_()
            // The offsets of 6 centre the 12-by-12 icon on (x, y).
            Screen.m_93133_(stack, x - 6, y - 6, 0f, 0f, 12, 12, 12, 12)
            stack.m_85849_()
            RenderSystem.m_157429_(1f, 1f, 1f, 1f)
        }
    }
}
