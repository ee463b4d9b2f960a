/*
 * Builds a HUD overlay placed after the hotbar from four string data keys. It shows a coloured
 * accent bar, then the title and the task, and adds a progress line only when one is set; each
 * composition reads the keys anew and re-parses the accent.
 */
import ru.elrovex.hollowengine.client.ui.Box
import ru.elrovex.hollowengine.client.ui.Column
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.Row
import ru.elrovex.hollowengine.client.ui.Text
import ru.elrovex.hollowengine.client.ui.UiColor
import ru.elrovex.hollowengine.client.ui.background
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.scripting.ui.UiScript
import ru.elrovex.hollowengine.common.ui.HudPlacement

/**
 * Quest HUD: the current quest's title and task, with the progress when there is one, marked in
 * the quest's accent colour.
 */
class Lis_quest_hud_ui : UiScript() {
    /**
     * Every key but Accent defaults to an empty string, and none of them is synced.
     */
    val Title: DataKey<String> = dataKey("title", { "" }, Sync.NEVER)
    val Task: DataKey<String> = dataKey("task", { "" }, Sync.NEVER)
    val Progress: DataKey<String> = dataKey("progress", { "" }, Sync.NEVER)
    val Accent: DataKey<String> = dataKey("accent", { "#8899aa" }, Sync.NEVER)

    init {
        overlay("lost_in_space:quest_hud") {
            anchor = "hotbar"
            placement = HudPlacement.AFTER

            content {
                // Parses "#rrggbb" as hex and forces full alpha, so "#8899aa" becomes 0xFF8899AA;
                // unparseable text, or eight hex digits that exceed Int, falls back to white.
                val accent = data[Accent].removePrefix("#").toIntOrNull(16)?.let { UiColor.fromArgb(it or 0xFF000000.toInt()) } ?: UiColor.White
                Row(id = "quest-hud") {
                    Box(id = "quest-hud-accent", modifier = Modifier.background(accent))
                    Column {
                        Text(data[Title], id = "quest-hud-title")
                        Text(data[Task], id = "quest-hud-task")
                        // An empty progress string drops the line entirely instead of rendering
                        // blank text.
                        if (data[Progress].isNotEmpty()) Text(data[Progress], id = "quest-hud-progress")
                    }
                }
            }
        }
    }
}
