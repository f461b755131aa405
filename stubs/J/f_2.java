// Stand-in for a compiled library class (render processor) named by TaskRunner; only the members its callers touch.
package J;

public class f_2 {
    public e_2 a;
    public boolean j;
}
