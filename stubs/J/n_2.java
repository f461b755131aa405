// Stand-in for a compiled library class (entry key) named by TaskRunner; only the members its callers touch.
package J;

public class n_2 {
}
