// Stand-in for a compiled library class (pending render update) named by TaskRunner; only the members its callers touch.
package A;

public class B_2 {
}
