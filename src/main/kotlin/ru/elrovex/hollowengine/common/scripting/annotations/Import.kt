package ru.elrovex.hollowengine.common.scripting.annotations

/**
 * Scripts handed to this script's constructor, in the order named, after its base class's
 * arguments.
 */
@Target(AnnotationTarget.CLASS)
annotation class Import(vararg val file: String)
