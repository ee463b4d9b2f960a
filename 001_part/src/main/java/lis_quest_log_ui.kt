import androidx.compose.runtime.Composable
import ru.elrovex.hollowengine.client.ui.Image

/**
 * Kept as a lambda, so each caller composes its own icon.
 */
val closeIcon = @Composable { Image("hollowengine:textures/gui/icons/close.png", "log-close-icon") }
