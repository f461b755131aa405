// Stand-in for a compiled library class (multi-kind persist task) named by TaskRunner; only the members its callers touch.
package androidx.camera.core.impl;

public class E_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public E_2(Object a, Object b, Object c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public void run() {
    }
}
