// Stand-in for a compiled library class (discovery plugin) named by TaskRunner; only the members its callers touch.
package N2;

public class a_2 {
    public String L;
    public c3.h_2 Q;
}
