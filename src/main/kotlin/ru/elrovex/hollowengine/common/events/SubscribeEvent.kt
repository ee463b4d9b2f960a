package ru.elrovex.hollowengine.common.events

/**
 * Marks a method of one parameter, the event type it receives.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class SubscribeEvent
