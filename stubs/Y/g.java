// Stand-in for a compiled library class (pending typeface replies) named by ResultConsumer; only the members its callers touch.
package Y;

public class g {
    public static final Object c = new Object();
    public static final N.k_2 d = new N.k_2();
}
