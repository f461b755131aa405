// Stand-in for a compiled library class (message converter) named by ResultConsumer; only the members its callers touch.
package A1;

public class x5 {
    public static Object a(N0.h_2 message) {
        return message;
    }
}
