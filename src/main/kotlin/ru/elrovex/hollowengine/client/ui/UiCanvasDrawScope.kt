/*
 * Defines a drawing surface of known size on which UI code draws rectangles, shapes, SVG paths,
 * textures, particles and raw GL blocks. The abstract methods take an explicit target rect. Their
 * convenience overloads cover the whole surface by passing bounds, so implementers supply only the
 * rect-taking versions.
 */
package ru.elrovex.hollowengine.client.ui

import ru.elrovex.hollowengine.client.ui.layout.UiRect
import ru.elrovex.hollowengine.client.ui.particles.UiParticleSystem
import ru.elrovex.hollowengine.client.ui.shape.Shape
import ru.elrovex.hollowengine.client.ui.shape.UiShapeSize
import ru.elrovex.hollowengine.client.ui.shape.UiSvgPathDocument
import ru.elrovex.hollowengine.client.ui.style.UiImageFit
import ru.elrovex.hollowengine.client.ui.style.UiPaint

interface UiCanvasDrawScope {
    val size: UiShapeSize

    /**
     * Recomputed from size on every access and anchored at the origin, so size 120×40 gives the
     * rect (0, 0, 120, 40), and the whole-surface overloads follow any size change.
     */
    val bounds: UiRect
        get() = UiRect(0f, 0f, size.width, size.height)

    fun drawRect(
        rect: UiRect,
        paint: UiPaint,
        radius: Float = 0f,
        border: UiBorder = UiBorder(),
        tint: UiColor = UiColor.white,
        fit: UiImageFit = UiImageFit.STRETCH,
        slice: UiInsets = UiInsets.zero
    )

    fun drawRect(
        paint: UiPaint,
        radius: Float = 0f,
        border: UiBorder = UiBorder(),
        tint: UiColor = UiColor.white,
        fit: UiImageFit = UiImageFit.STRETCH,
        slice: UiInsets = UiInsets.zero
    ) {
        drawRect(bounds, paint, radius, border, tint, fit, slice)
    }

    fun drawShape(
        shape: Shape,
        rect: UiRect,
        paint: UiPaint,
        style: UiDrawStyle = UiDrawStyle.Fill
    )

    fun drawShape(
        shape: Shape,
        paint: UiPaint,
        style: UiDrawStyle = UiDrawStyle.Fill
    ) {
        drawShape(shape, bounds, paint, style)
    }

    fun drawSvg(
        document: UiSvgPathDocument,
        rect: UiRect,
        tint: UiColor = UiColor.white
    )

    /**
     * Passes no tint, so the white default of the rect-taking overload applies.
     */
    fun drawSvg(document: UiSvgPathDocument) {
        drawSvg(document, bounds)
    }

    fun drawTexture(
        rect: UiRect,
        textureId: Int,
        flipY: Boolean = false
    )

    fun drawTexture(
        textureId: Int,
        flipY: Boolean = false
    ) {
        drawTexture(bounds, textureId, flipY)
    }

    /**
     * The default is evaluated from bounds at each call, so particles fill the whole surface
     * unless the caller narrows the rect.
     */
    fun drawParticles(
        system: UiParticleSystem,
        rect: UiRect = bounds
    )

    fun drawGl(
        rect: UiRect,
        block: UiGlDrawScope.() -> Unit
    )

    fun drawGl(
        block: UiGlDrawScope.() -> Unit
    ) {
        drawGl(bounds, block)
    }
}
