package ru.elrovex.hollowengine.common.files

import java.io.File

/**
 * Prints DirectoryManager.toReadablePath for one fixed absolute script path.
 */
fun main() {
    val script = File("C:\\Users\\user\\Desktop\\papka_with_papkami\\MyJavaProjects\\HollowEngine\\run\\hollowengine\\scripts\\npc_example.se.kts")

    val s = DirectoryManager.toReadablePath(script)

    println(s)
}
