/*
 * Stand-in for the GL renderer (GLES), on the test class path only: the context's GL accepts every
 * call and draws nothing; glGenTextures hands out new texture ids.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
    private static int lastTexture;
    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
            new Class<?>[] {GL11.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = ++lastTexture;
                }
                return defaultValue(method.getReturnType(), false);
            });

    public EGLContextImpl(long handle) {}

    public GL getGL() {
        return GL_INSTANCE;
    }

    /** The answer of a call that does nothing: true for a boolean where ok is set, else zero or null. */
    public static Object defaultValue(Class<?> type, boolean ok) {
        if (type == boolean.class) return ok;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
