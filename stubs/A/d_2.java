// Stand-in for a compiled library class (multi-kind deferred task) named by TaskRunner; only the members its callers touch.
package A;

public class d_2 implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;

    public d_2(Object a, int b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
    }
}
