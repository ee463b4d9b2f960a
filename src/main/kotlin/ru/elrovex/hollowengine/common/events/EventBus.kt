/*
 * Delivers events by reflection: post checks each registered listener's public methods for the
 * SubscribeEvent mark and a single parameter that accepts the event.
 */
package ru.elrovex.hollowengine.common.events

import java.lang.reflect.InvocationTargetException

/**
 * Hands each posted event to every [SubscribeEvent] method of the registered listeners that
 * takes its type.
 */
object EventBus {
    private val listeners = mutableListOf<Any>()

    fun register(listener: Any) {
        listeners += listener
    }

    fun clear() = listeners.clear()

    fun post(event: Any) {
        // Iterates a copy, so handlers may register or clear listeners during a post.
        for (listener in listeners.toList()) {
            for (method in listener.javaClass.methods) {
                if (!method.isAnnotationPresent(SubscribeEvent::class.java)) continue
                if (method.parameterCount != 1 || !method.parameterTypes[0].isInstance(event)) continue
                try {
                    method.invoke(listener, event)
                } catch (e: InvocationTargetException) {
                    // The handler's own exception escapes, so the remaining handlers are skipped.
                    throw e.targetException
                }
            }
        }
    }
}
