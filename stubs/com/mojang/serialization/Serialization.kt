// Stand-in for the game's serialization types (the game is the host and is not rebuilt): only what the engine calls.
package com.mojang.serialization

import java.util.Optional

/** A format that values are encoded into; the stand-in has one, NBT. */
interface DynamicOps<T>

class DataResult<R : Any> private constructor(private val value: R?) {
    fun result(): Optional<R> = Optional.ofNullable(value)

    companion object {
        @JvmStatic
        fun <R : Any> success(value: R) = DataResult(value)
    }
}
