package ru.elrovex.hollowengine.common.attachments.components

/** Whether the name above an NPC shows; HIDDEN never shows it. */
enum class NameplateMode { HIDDEN }
