package ru.elrovex.hollowengine.common.utils

import net.minecraft.server.MinecraftServer
import ru.elrovex.hollowengine.HollowEngine

/**
 * The running server; fails before the server has started.
 */
fun getCurrentServer(): MinecraftServer = HollowEngine.server ?: error("No server is running")
