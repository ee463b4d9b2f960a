package ru.elrovex.hollowengine.common.scripting.story

// Day time values in ticks
val SUNSET: Long get() = 12_000L
/**
 * Each value is a tick offset into the day, which starts at sunrise (tick 0).
 */
val DAY: Long get() = 1_000L
val NOON: Long get() = 6_000L
val NIGHT: Long get() = 13_000L
val MIDNIGHT: Long get() = 18_000L
