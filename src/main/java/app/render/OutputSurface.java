/*
 * Holds an EGL surface with the width and height it is drawn at, as an immutable value that is
 * equal to another only when the surface and both dimensions match.
 */
package app.render;

import android.opengl.EGLSurface;

public final class OutputSurface {
    public final EGLSurface eglSurface;

    public final int width;

    public final int height;

    public OutputSurface(EGLSurface eglSurface, int width, int height) {
        // A null surface is rejected here because equals, hashCode and toString all use it.
        if (eglSurface == null) {
            throw new NullPointerException("Null eglSurface");
        }
        this.eglSurface = eglSurface;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OutputSurface)) {
            return false;
        }
        OutputSurface that = (OutputSurface) o;
        return this.eglSurface.equals(that.eglSurface) && this.width == that.width && this.height == that.height;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields in with the same multiplier at each step, consistent with equals.
        return ((this.eglSurface.hashCode() ^ 1000003) * 1000003 ^ this.width) * 1000003 ^ this.height;
    }

    @Override
    public final String toString() {
        return "OutputSurface{eglSurface=" + this.eglSurface + ", width=" + this.width + ", height=" + this.height + "}";
    }
}
