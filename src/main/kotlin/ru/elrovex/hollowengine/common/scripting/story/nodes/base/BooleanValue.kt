/*
 * Holds a single mutable Boolean in an object, so every holder of the reference sees changes.
 */
package ru.elrovex.hollowengine.common.scripting.story.nodes.base

class BooleanValue(var data: Boolean)
