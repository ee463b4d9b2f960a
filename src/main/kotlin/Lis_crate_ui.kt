/*
 * Registers the crate screen and lays out its contents: a styled host bound to the chest-host slot
 * adapter, holding two image faces cut from one texture sheet, two labels and three slot grids.
 * The crate grid shows the crate source. The player source is split by index range into a storage
 * block and a hotbar. The content block checks isClosing, so the host takes the closing state once
 * the screen starts to close.
 */
import kotlin.script.experimental.jvm.runCompiledScript

import ru.elrovex.hollowengine.client.slots.SlotGrid
import ru.elrovex.hollowengine.client.slots.Slots
import ru.elrovex.hollowengine.client.ui.Box
import ru.elrovex.hollowengine.client.ui.Image
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.Text
import ru.elrovex.hollowengine.client.ui.UiState
import ru.elrovex.hollowengine.client.ui.px
import ru.elrovex.hollowengine.client.ui.state
import ru.elrovex.hollowengine.client.ui.style
import ru.elrovex.hollowengine.common.scripting.ui.UiScript

class Lis_crate_ui : UiScript() {
    val STYLE = "lost_in_space:ui/crate.hss"
    val CHEST_SHEET = "minecraft:textures/gui/container/generic_54.png"
    init {
        screen("lost_in_space:crate") {
            title = "Ящик отправки"
            exitDuration = 380L

            content {
                var host = Modifier.style(STYLE)
                // Switch the host to its closing state while the screen is being closed
                if (isClosing) {
                    host = host.state(UiState.CLOSING)
                }
                Slots(
                    adapter = "chest-host",
                    modifier = host,
                ) {
                    Box("chest-window") {
                        Box("chest-face-top") {
                            Image(
                                location = CHEST_SHEET,
                                classes = listOf("chest-sheet"),
                            )
                        }
                        // This face uses the same sheet as the top face, and the extra id lets
                        // styles target the lower copy on its own.
                        Box("chest-face-bottom") {
                            Image(
                                location = CHEST_SHEET,
                                id = "chest-sheet-lower",
                                classes = listOf("chest-sheet"),
                            )
                        }

                        Text("Ящик отправки", "chest-title")
                        Text("Инвентарь", "chest-inventory-label")

                        SlotGrid("crate", columns = 9, id = "chest-crate-slots", gap = 0.px, iconSize = 18.px)
                        // Indices 9 to 35 give 27 slots, which at 9 columns makes three rows.
                        SlotGrid("player", columns = 9, id = "chest-storage-slots", gap = 0.px, iconSize = 18.px, indices = 9..<36)
                        // Indices 0 to 8 fill exactly one row of 9 slots, drawn as a grid separate
                        // from the storage block.
                        SlotGrid("player", columns = 9, id = "chest-hotbar-slots", gap = 0.px, iconSize = 18.px, indices = 0..<9)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Hands the script class and the command-line arguments to runCompiledScript.
            runCompiledScript(Lis_crate_ui::class.java, *args)
        }
    }
}
