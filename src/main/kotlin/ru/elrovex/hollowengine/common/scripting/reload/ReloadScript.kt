package ru.elrovex.hollowengine.common.scripting.reload

/**
 * A script loaded with the modpack whose [ru.elrovex.hollowengine.common.events.SubscribeEvent]
 * methods receive the engine's events.
 */
abstract class ReloadScript(val context: ReloadScriptContext)

/** What a reload script is created with: its own path. */
class ReloadScriptContext(val path: String)
