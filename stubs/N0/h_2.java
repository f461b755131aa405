// Stand-in for a compiled library class (update message) named by ResultConsumer; only the members its callers touch.
package N0;

public class h_2 {
}
