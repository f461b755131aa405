// Stand-in for a compiled library class (context holder) named by TaskRunner; only the members its callers touch.
package b3;

public class a_2 {
    public Object L;
}
