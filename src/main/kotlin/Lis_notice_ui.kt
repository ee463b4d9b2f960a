/*
 * Draws a HUD overlay after the hotbar that stacks one card per notice from the "notices" data
 * list. The content block reads that list each time it builds, so the cards follow whatever is
 * stored there; this script never writes it.
 */
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import ru.elrovex.hollowengine.client.ui.Box
import ru.elrovex.hollowengine.client.ui.Column
import ru.elrovex.hollowengine.client.ui.FormattedText
import ru.elrovex.hollowengine.client.ui.Modifier
import ru.elrovex.hollowengine.client.ui.Row
import ru.elrovex.hollowengine.client.ui.style
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.scripting.ui.UiScript
import ru.elrovex.hollowengine.common.ui.HudPlacement

class Lis_notice_ui : UiScript() {

    val STYLE = "lost_in_space:ui/notice.hss"

    @Serializable
    data class NoticeView(
        val text: String = "",
        val leaving: Boolean = false,
    )

    /**
     * The default factory gives an empty list, so the overlay draws nothing until notices are
     * stored under this key.
     */
    val Notices = DataKey("notices", ListSerializer(NoticeView.serializer()), { emptyList<NoticeView>() }, Sync.NEVER)

    init {
        overlay("lost_in_space:notice") {
            anchor = "hotbar"
            placement = HudPlacement.AFTER
            aboveScreens = true

            content {
                val notices = data[Notices]
                // Nothing is drawn while there are no notices
                if (notices.isEmpty()) return@content
                Box(id = "notice-root", modifier = Modifier.style(STYLE)) {
                    Column(id = "notice-stack") {
                        notices.forEach { notice ->
                            Row(classes = if (notice.leaving) listOf("notice-card", "leaving") else listOf("notice-card")) {
                                Box(classes = listOf("notice-accent"))
                                // An empty text still yields a card holding only its accent box.
                                FormattedText(notice.text, classes = listOf("notice-text"))
                            }
                        }
                    }
                }
            }
        }
    }
}
