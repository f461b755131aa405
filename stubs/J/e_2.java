// Stand-in for a compiled library class (type of J.f_2.a, the render update target) named by TaskRunner; only the members its callers touch.
package J;

public class e_2 {
    public A.B_2 applied;

    public void l(A.B_2 pending) {
        this.applied = pending;
    }
}
