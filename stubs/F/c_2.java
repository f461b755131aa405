// Stand-in for a compiled library class (transport callback) named by TaskRunner; only the members its callers touch.
package F;

public class c_2 {
}
