package ru.elrovex.hollowengine.common.scripting.annotations

/**
 * A script created once per server start and shared by every script that imports it.
 */
@Target(AnnotationTarget.CLASS)
annotation class SharedScript
