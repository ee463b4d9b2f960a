package ru.elrovex.hollowengine.common.scripting.annotations

import kotlin.reflect.KClass

/**
 * A node script that runs attached to an entity of this type, not on its own.
 */
@Target(AnnotationTarget.CLASS)
annotation class Attach(val value: KClass<*>)
