// Stand-in for a compiled library class (multi-kind result holder and typeface listener) named by ResultConsumer; only the members its callers touch.
package A;

public class r0 {
    public final Object a;
    public final int b;
    public final Object c;
    public Object received;

    public r0(Object a, int b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public void k(Object x) {
        this.received = x;
    }
}
