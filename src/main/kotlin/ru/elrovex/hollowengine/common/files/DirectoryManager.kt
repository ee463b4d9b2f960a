package ru.elrovex.hollowengine.common.files

import java.io.File

/**
 * Prints DirectoryManager.toReadablePath for one fixed absolute script path.
 */
fun main() {
    val script = File("C:\\Users\\user\\Desktop\\papka_with_papkami\\MyJavaProjects\\HollowEngine\\run\\hollowengine\\scripts\\npc_example.se.kts")

    println(DirectoryManager.toReadablePath(script))
}

/**
 * Paths as the engine shows and stores them: relative to its own `hollowengine` folder, with `/`
 * separators whatever separator the given path uses.
 */
object DirectoryManager {
    private const val ENGINE_FOLDER = "hollowengine"

    /**
     * A file outside the engine folder keeps its whole path, only with `/` separators.
     */
    fun toReadablePath(file: File): String {
        val parts = file.path.replace('\\', '/').split('/')
        val root = parts.lastIndexOf(ENGINE_FOLDER)
        return parts.drop(root + 1).joinToString("/")
    }
}
