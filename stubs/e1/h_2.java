// Stand-in for a compiled library class (guarded task runner) named by TaskRunner; only the members its callers touch.
package e1;

public class h_2 implements f1.c_2 {
    public Runnable task;

    public void i(Runnable task) {
        this.task = task;
    }
}
