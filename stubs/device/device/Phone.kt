// Device stand-in (test classpath): plays the phone under Robolectric. Robolectric gives no GL
// surface, so nothing calls LibGDX's renderer: this plays the GL thread (a no-op GL whose shaders
// compile and link, the AndroidGraphics renderer callbacks at a 1080x1920 surface, one onDrawFrame
// per frame), the main thread's message loop between frames, and the touch screen (MotionEvents
// dispatched to the game's view, as on a phone).
package device

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.graphics.GL20
import com.mirerix.game3edge.GameFragment
import com.mirerix.game3edge.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.microedition.khronos.opengles.GL10

/** GL stand-in: shaders compile and link, int-returning calls get fresh ids, the rest is a no-op. */
object FakeGL {
    private val ids = AtomicInteger(1)
    private val handler = InvocationHandler { proxy, m, args ->
        when (m.name) {
            "glGetString" -> "OpenGL ES 2.0 FakeGL"
            "glGetShaderiv", "glGetProgramiv" -> {
                val pname = args[1] as Int
                // Only compile and link status are written. Other queried values stay as the
                // buffer held them, whereas GL fills each one.
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) (args[2] as IntBuffer).put(0, 1)
                null
            }
            "glGetError" -> GL20.GL_NO_ERROR
            "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> "FakeGL"
            else -> when (m.returnType) {
                // Every int call returns a new id, including glGetAttribLocation and
                // glGetUniformLocation, which in GL give -1 for unknown names.
                Int::class.javaPrimitiveType -> ids.getAndIncrement()
                Boolean::class.javaPrimitiveType -> false
                Float::class.javaPrimitiveType -> 0f
                String::class.java -> ""
                else -> null
            }
        }
    }
    val gl20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java), handler) as GL20
    val gl10 = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java), handler) as GL10
}

class Phone private constructor(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()
    val fragment get() = activity.supportFragmentManager.fragments.first() as GameFragment
    private val graphics = Gdx.graphics as AndroidGraphics
    private var downTime = 0L

    /** One frame: the main thread's pending messages, then posted runnables, queued input and render(). */
    fun frame() {
        shadowOf(Looper.getMainLooper()).idle()
        graphics.onDrawFrame(FakeGL.gl10)
        Thread.sleep(FRAME_MS)
    }

    fun frames(n: Int) = repeat(n) { frame() }

    /** Runs frames until the condition holds; fails after the given time. */
    fun framesUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            frame()
        }
    }

    /** Pointers down, moved or up at screen pixels (y grows downwards), delivered on the next frame. */
    fun touch(action: Int, vararg points: Pair<Float, Float>, index: Int = 0) {
        val now = System.currentTimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(downTime, now, action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        fragment.requireView().dispatchTouchEvent(event)
        event.recycle()
        frame()
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x to y)
        touch(MotionEvent.ACTION_UP, x to y)
    }

    /** A key typed on the soft keyboard. */
    fun key(keyCode: Int) {
        val view = fragment.requireView()
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        frame()
    }

    /** The app is closed: its activity goes through pause, stop and destroy while the GL thread runs. */
    fun close() {
        val closed = AtomicBoolean(false)
        val glThread = Thread { while (!closed.get()) { graphics.onDrawFrame(FakeGL.gl10); Thread.sleep(FRAME_MS) } }
        glThread.start()
        controller.pause().stop().destroy()
        closed.set(true)
        glThread.join()
    }

    companion object {
        const val WIDTH = 1080
        const val HEIGHT = 1920
        private const val FRAME_MS = 5L

        /** Taps the launcher icon: MainActivity starts, the GL surface comes up and create() runs. */
        fun launch(): Phone {
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val graphics = Gdx.graphics as AndroidGraphics
            graphics.setGL20(FakeGL.gl20)
            graphics.onSurfaceCreated(FakeGL.gl10, null)
            graphics.onSurfaceChanged(FakeGL.gl10, WIDTH, HEIGHT)
            return Phone(controller)
        }
    }
}
