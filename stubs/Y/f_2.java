// Stand-in for a compiled library class (typeface result) named by ResultConsumer; only the members its callers touch.
package Y;

public class f_2 {
    public final int a;

    public f_2(int a) {
        this.a = a;
    }
}
