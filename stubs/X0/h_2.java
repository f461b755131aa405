// Stand-in for a compiled library class (transport event) named by TaskRunner; only the members its callers touch.
package X0;

public class h_2 {
}
