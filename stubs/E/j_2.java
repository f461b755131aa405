// Stand-in for a compiled library class (deferred job) named by TaskRunner; only the members its callers touch.
package E;

public class j_2 {
}
