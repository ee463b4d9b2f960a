/*
 * Spreads values into a new InputNode's varargs and applies the builder's unary plus to it.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.base.events

import ru.elrovex.hollowengine.common.scripting.story.nodes.IContextBuilder

fun IContextBuilder.input(values: Array<String>, onlyHostMode: Boolean = false) = +InputNode(*values, onlyHostMode = onlyHostMode)
