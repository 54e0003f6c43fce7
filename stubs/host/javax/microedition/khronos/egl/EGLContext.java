/*
 * Stand-in for the GL renderer (EGL), on the test class path only: Robolectric cannot run EGL/GLES
 * (native), so getEGL hands out an EGL that accepts every call and draws nothing.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL11.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay": return new EGLDisplay() {};
                    case "eglChooseConfig":
                        if (args[2] != null) ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglCreateContext": return new EGLContextImpl(1);
                    case "eglCreateWindowSurface":
                    case "eglCreatePixmapSurface": return new EGLSurface() {};
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    default: return EGLContextImpl.defaultValue(method.getReturnType(), true);
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
