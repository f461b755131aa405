// Stand-in for a compiled library class (result delivery) named by ResultConsumer; only the members its callers touch.
package i3;

public class X_2 {
    public static void a(Object value, d_2 target) {
        target.value = value;
    }
}
