// Stand-in for the game's text components (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.network.chat

interface Component {
    val string: String

    companion object {
        @JvmStatic
        fun literal(text: String): Component = Text(text)

        /** As on a dedicated server, which holds no translations, the text is the key itself. */
        @JvmStatic
        fun translatable(key: String): Component = Text(key)
    }

    private class Text(override val string: String) : Component {
        override fun toString() = string
    }
}
