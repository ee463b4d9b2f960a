package ru.elrovex.hollowengine.client.ui.scripting

/** Whether a Katari UI opens as a screen or shows as an overlay on the HUD. */
enum class KatariUiDisplayMode { SCREEN, OVERLAY }
