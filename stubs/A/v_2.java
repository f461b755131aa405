// Stand-in for a compiled library class (update listener) named by ResultConsumer; only the members its callers touch.
package A;

public class v_2 {
    public N0.h_2 update;
    public r0 batch;

    public void d(N0.h_2 update, r0 batch) {
        this.update = update;
        this.batch = batch;
    }
}
