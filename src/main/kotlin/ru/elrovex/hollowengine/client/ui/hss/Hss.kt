package ru.elrovex.hollowengine.client.ui.hss

/** One rule of a stylesheet: `selector, selector { property: value; ... }`. */
data class HssRule(val selectors: List<String>, val declarations: Map<String, String>)

class CompiledHss(val rules: List<HssRule>)

private val COMMENT = Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL)
private val RULE = Regex("([^{}]+)\\{([^{}]*)}")

/** Parses a stylesheet's rules in order; comments are dropped. */
fun compileHss(source: String): CompiledHss = CompiledHss(
    RULE.findAll(source.replace(COMMENT, "")).map { rule ->
        val selectors = rule.groupValues[1].split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val declarations = rule.groupValues[2].split(';').mapNotNull { declaration ->
            val parts = declaration.split(':', limit = 2)
            if (parts.size == 2) parts[0].trim() to parts[1].trim() else null
        }.toMap()
        HssRule(selectors, declarations)
    }.toList()
)
