// Stand-in for a compiled library class (event channel) named by TaskRunner; only the members its callers touch.
package c3;

public class k_2 {
    public b_2 a;
    public String b;
    public c_2 c;
}
