// Device stand-in (test classpath): Robolectric never loads javax.* classes in its sandbox, so
// EGLContext/EGL10 come from the android-all jar on the plain test classpath, and their static
// initializers create the platform's EGLImpl and GLImpl, whose natives don't exist on a JVM. These
// two classes come first on the test classpath and replace them. Only JDK/javax types here: they are
// loaded by the application class loader.
package com.google.android.gles_jni

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.opengles.GL10

/** EGL that does nothing, except that eglChooseConfig reports one config so AndroidGraphics.checkGL20() passes. */
class EGLImpl : EGL10 by stub(EGL10::class.java, { m, args ->
    if (m.name == "eglChooseConfig") { (args!![4] as IntArray)[0] = 1; true } else null
})

/** Needed because EGL10.EGL_NO_CONTEXT = new EGLContextImpl(0), which creates a GLImpl. */
class GLImpl : GL10 by stub(GL10::class.java)

/**
 * Unanswered calls give false, 0 or null, so the other EGL calls report failure.
 */
private fun <T> stub(type: Class<T>, answer: (Method, Array<Any?>?) -> Any? = { _, _ -> null }): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
        answer(m, args) ?: when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    })
