// Stand-in for a compiled library class (message sink) named by ResultConsumer; only the members its callers touch.
package A;

public class G_2 {
    public Object L;
    public Object received;

    public void f(Object x) {
        this.received = x;
    }
}
