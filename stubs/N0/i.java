// Stand-in for a compiled library class (sink options) named by ResultConsumer; only the members its callers touch.
package N0;

public class i {
}
