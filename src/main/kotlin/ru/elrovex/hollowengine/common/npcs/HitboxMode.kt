package ru.elrovex.hollowengine.common.npcs

/** How an NPC's hitbox meets others; BLOCKING stops players and entities like a solid block. */
enum class HitboxMode { BLOCKING }
