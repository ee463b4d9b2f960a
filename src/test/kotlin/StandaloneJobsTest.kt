/*
 * Checks engine pieces that run without a world: the path that DirectoryManager prints and
 * converts, the platform target name, the cutscene data from buildCutscene, the UiCanvasDrawScope
 * overloads that take no rect, and SyntaxStyle decoding from partial JSON. The tests share one
 * piece of state, the player of the Minecraft singleton. The cutscene test sets that player and
 * puts null back in a finally block, so every other test still finds no player.
 */
import architectury_inject_HollowEngine_bridge_6df800914b864793bfe7c5819b2fcde9_77d040638088caccd9d6ccff6dc0d227929c4b2004fb7220c8f18335f25d96abHollowEngineBridge230jar.PlatformMethods
import kotlinx.serialization.json.Json
import net.minecraft.client.Minecraft
import net.minecraft.client.player.LocalPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.client.gui.timeline.cutscene.CutsceneNodeKind
import ru.elrovex.hollowengine.client.gui.timeline.cutscene.KeyframeSnapshot.FloatSnapshot
import ru.elrovex.hollowengine.client.gui.timeline.cutscene.KeyframeSnapshot.Vec3fSnapshot
import ru.elrovex.hollowengine.client.gui.timeline.cutscene.buildCutscene
import ru.elrovex.hollowengine.client.screen.scripting.SyntaxStyle
import ru.elrovex.hollowengine.client.ui.UiCanvasDrawScope
import ru.elrovex.hollowengine.client.ui.UiDrawStyle
import ru.elrovex.hollowengine.client.ui.shape.Shape
import ru.elrovex.hollowengine.client.ui.UiInsets
import ru.elrovex.hollowengine.client.ui.style.UiImageFit
import ru.elrovex.hollowengine.client.ui.UiColor
import ru.elrovex.hollowengine.client.ui.UiBorder
import ru.elrovex.hollowengine.client.ui.style.UiPaint
import ru.elrovex.hollowengine.client.ui.UiGlDrawScope
import ru.elrovex.hollowengine.client.ui.layout.UiRect
import ru.elrovex.hollowengine.client.ui.particles.UiParticleSystem
import ru.elrovex.hollowengine.client.ui.shape.UiShapeSize
import ru.elrovex.hollowengine.client.ui.shape.UiSvgPathDocument
import ru.elrovex.hollowengine.common.files.main
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.math.atan2
import kotlin.math.sqrt
import ru.elrovex.hollowengine.common.files.DirectoryManager

class StandaloneJobsTest {
    @Test
    fun `DirectoryManager main prints the path inside the engine folder`() {
        // Captures standard output so the text that main prints can be compared.
        val out = ByteArrayOutputStream()
        val old = System.out
        // Autoflush makes sure everything main writes is in the buffer before it is read back.
        System.setOut(PrintStream(out, true, "UTF-8"))
        // The finally block puts the real stream back even if main throws, so later tests print
        // normally.
        try { main() } finally { System.setOut(old) }
        // trim removes the line break that println adds after the path.
        assertEquals("scripts/npc_example.se.kts", out.toString("UTF-8").trim())
        // A path written with backslashes comes back with forward slashes and is otherwise
        // unchanged.
        assertEquals("/opt/other/x.kts", DirectoryManager.toReadablePath(File("\\opt\\other\\x.kts")))
    }

    @Test
    fun `platform target is fabric`() = assertEquals("fabric", PlatformMethods.getCurrentTarget())

    @Test
    fun `cutscenes last by mode, start at the eye and look at the raised centre`() {
        // With no player, the length depends only on the mode: 8 seconds for capsule and 10 for
        // lava_machine.
        Minecraft.getInstance().player = null
        assertEquals(8f, buildCutscene("capsule", 0f, 0f, 0f).lengthSeconds)
        assertEquals(10f, buildCutscene("lava_machine", 0f, 0f, 0f).lengthSeconds)

        // The player stands at (3, 70, -4), so the camera is expected to start and end at the eye,
        // 1.62 higher.
        Minecraft.getInstance().player = LocalPlayer().apply { x = 3.0; y = 70.0; z = -4.0 }
        try {
            val data = buildCutscene("intro", 10f, 60f, 20f)
            assertEquals(5f, data.lengthSeconds)
            val group = data.nodes.single()
            assertEquals(CutsceneNodeKind.GROUP, group.kind)
            // The group's three children are destructured in the order of their track types:
            // position, rotation, fov.
            val (position, rotation, fov) = group.children.map { it.track!!.keyframes }
            assertEquals(listOf("hollowengine:camera.position", "hollowengine:camera.rotation", "hollowengine:camera.fov"),
                group.children.map { it.track!!.type })
            val eye = Vec3fSnapshot(3f, 71.62f, -4f)
            assertEquals(eye, position.first().value)
            assertEquals(eye, position.last().value)
            assertEquals(FloatSnapshot(72f), fov.first().value)
            position.zip(rotation).forEach { (p, r) ->
                val pos = p.value as Vec3fSnapshot
                val rot = r.value as Vec3fSnapshot
                // The target is the centre (10, 60, 20) raised by 1. For the eye keyframe this
                // gives dx = 7, dy = 61 - 71.62 = -10.62 and dz = 24.
                val dx = 10f - pos.x; val dy = 61f - pos.y; val dz = 20f - pos.z
                // Pitch is the negated elevation angle, so it is positive when looking down. In
                // the eye example the horizontal distance is sqrt(49 + 576) = 25 and the pitch is
                // about 23.0 degrees.
                assertEquals(Math.toDegrees(-atan2(dy, sqrt(dx * dx + dz * dz)).toDouble()).toFloat(), rot.x, 1e-3f)
                // Yaw is atan2(-dx, dz). In the eye example that is atan2(-7, 24), about -16.3
                // degrees.
                assertEquals(Math.toDegrees(atan2(-dx, dz).toDouble()).toFloat(), rot.y, 1e-3f)
            }
        } finally {
            // Clears the singleton's player so that later tests, and the next call below, run
            // without one.
            Minecraft.getInstance().player = null
        }
        // With no player, the first position keyframe is the centre itself, (1, 2, 3), with no eye
        // offset and no raise.
        val centre = buildCutscene("intro", 1f, 2f, 3f).nodes.single().children.first().track!!.keyframes
        assertEquals(Vec3fSnapshot(1f, 2f, 3f), centre.first().value)
    }

    @Test
    fun `canvas overloads without a rect draw into bounds`() {
        val rects = mutableListOf<UiRect>()
        // A fake canvas of size 120 by 40 that records the rect each primitive receives.
        val canvas = object : UiCanvasDrawScope {
            override val size = UiShapeSize(120f, 40f)
            override fun drawRect(rect: UiRect, paint: UiPaint, radius: Float,
                                  border: UiBorder, tint: UiColor,
                                  fit: UiImageFit, slice: UiInsets) { rects += rect }
            override fun drawShape(shape: Shape, rect: UiRect,
                                   paint: UiPaint, style: UiDrawStyle) { rects += rect }
            override fun drawSvg(document: UiSvgPathDocument, rect: UiRect, tint: UiColor) { rects += rect }
            override fun drawTexture(rect: UiRect, textureId: Int, flipY: Boolean) { rects += rect }
            override fun drawParticles(system: UiParticleSystem, rect: UiRect) { rects += rect }
            override fun drawGl(rect: UiRect, block: UiGlDrawScope.() -> Unit) { rects += rect }
        }
        val paint = UiPaint(UiColor.White)
        // Each of these six calls uses an overload without a rect, and each call is expected to
        // reach exactly one recording primitive.
        canvas.drawRect(paint)
        canvas.drawShape(object : Shape {}, paint)
        canvas.drawSvg(UiSvgPathDocument("M0 0"))
        canvas.drawTexture(7)
        canvas.drawParticles(UiParticleSystem())
        canvas.drawGl { }
        // All six recorded rects must cover the whole canvas, from (0, 0) to its 120 by 40 size.
        assertEquals(List(6) { UiRect(0f, 0f, 120f, 40f) }, rects)
    }

    @Test
    fun `syntax style decodes partial json with its defaults`() {
        // The JSON gives only title and numbers, so every other property must take its declared
        // default.
        val style = Json.decodeFromString<SyntaxStyle>("""{"title":"Mine","numbers":255}""")
        assertEquals(SyntaxStyle(title = "Mine", numbers = 255), style)
        // primary is absent from the JSON and keeps its default value.
        assertEquals(0xF92472, style.primary)
    }
}
