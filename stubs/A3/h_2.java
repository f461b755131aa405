// Stand-in for a compiled library class (null checks) named by ResultConsumer; only the members its callers touch.
package A3;

public class h_2 {
    public static void c(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }
}
