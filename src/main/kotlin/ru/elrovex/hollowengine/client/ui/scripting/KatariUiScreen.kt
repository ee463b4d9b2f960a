/*
 * Shows a scripted UI screen built from a parsed XML tree, styled by an optional stylesheet and
 * bound to an NBT tag of variables. Events from the rendered tree pass through one sink, which
 * logs each payload and sends it in a packet tagged with the screen id. When the screen comes from
 * one exact source path, init starts a music track once, tick closes the screen after a fixed
 * time, and removed stops the track.
 */
package ru.elrovex.hollowengine.client.ui.scripting

import androidx.compose.runtime.Composable
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import ru.elrovex.hollowengine.HollowEngine
import ru.elrovex.hollowengine.client.ui.UiBindingContext
import ru.elrovex.hollowengine.client.ui.UiEventSink
import ru.elrovex.hollowengine.client.ui.hss.CompiledHss
import ru.elrovex.hollowengine.client.ui.hss.compileHss
import ru.elrovex.hollowengine.client.ui.screen.HollowComposeUiScreen
import ru.elrovex.hollowengine.client.ui.xml.UiXmlContent
import ru.elrovex.hollowengine.client.ui.xml.UiXmlOptions
import ru.elrovex.hollowengine.client.ui.xml.UiXmlTree
import ru.elrovex.hollowengine.common.scripting.katari.KatariUiEventPacket

class KatariUiScreen(
    val id: String,
    private val sourcePath: String,
    private val root: UiXmlTree,
    private val variables: CompoundTag = CompoundTag(),
    stylesheet: String = "",
) : HollowComposeUiScreen(
    title = "Katari UI",
    stylesheet = if (stylesheet.isBlank()) CompiledHss(emptyList()) else compileHss(stylesheet),
) {
    private val creditsMusic = ResourceLocation.fromNamespaceAndPath("frozenwille", "lava_chicken")
    /**
     * Keeps the track from starting twice if init runs again; removed clears it.
     */
    private var creditsMusicStarted = false
    private var creditsStartedAt = 0L
    
    /**
     * Content and eventSink share this one sink, so both routes log and send the same way.
     */
    private val sink = UiEventSink { payload ->
        HollowEngine.LOGGER.info("[UI:$id]:\n " + payload.toPrettyString())
        KatariUiEventPacket(id, payload).send()
    }

    @Composable
    override fun Content() {
        UiXmlContent(root, UiXmlOptions(eventSink = sink))
    }

    /**
     * Each call builds a new binding context around the same variables tag.
     */
    override fun bindings(): UiBindingContext = UiBindingContext(variables)

    override fun eventSink(): UiEventSink = sink

    override fun init() {
        super.init()

        // Any other source path skips the music and the timed close.
        if (sourcePath == "frozenwille:ui/credits.ui" && !creditsMusicStarted) {
            Minecraft.getInstance().soundManager.play(
                SimpleSoundInstance.forMusic(SoundEvent.createVariableRangeEvent(creditsMusic))
            )
            creditsMusicStarted = true
            creditsStartedAt = System.currentTimeMillis()
        }
    }

    override fun tick() {
        super.tick()
        // Close the credits screen once 118 seconds have passed since the music started
        if (creditsMusicStarted && System.currentTimeMillis() - creditsStartedAt >= 118_000L) {
            // Closing the screen leads to removed, which stops the track.
            Minecraft.getInstance().setScreen(null)
        }
    }

    override fun removed() {
        if (creditsMusicStarted) {
            // Stops the track by its location in the music source, then resets the flag so a later
            // init can play it again.
            Minecraft.getInstance().soundManager.stop(creditsMusic, SoundSource.MUSIC)
            creditsMusicStarted = false
        }
        super.removed()
    }
}
