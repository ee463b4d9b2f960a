package ru.elrovex.hollowengine.common.scripting.story

// Day time values in ticks
val SUNSET: Long get() = 0L
/**
 * Values ascend from SUNSET, each a tick offset into the day.
 */
val DAY: Long get() = 1_000L
val NOON: Long get() = 6_000L
val NIGHT: Long get() = 13_000L
val MIDNIGHT: Long get() = 18_000L
