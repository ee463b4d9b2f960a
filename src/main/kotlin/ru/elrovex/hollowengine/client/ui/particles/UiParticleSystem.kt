package ru.elrovex.hollowengine.client.ui.particles

/**
 * A set of particles that a canvas draws into a rect.
 */
class UiParticleSystem
