// Stand-in for a compiled library class (font config) named by TaskRunner; only the members its callers touch.
package l0;

public class r_2 {
    public final q a;

    public r_2(q a) {
        this.a = a;
    }
}
