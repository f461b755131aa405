// Stand-in for a compiled library class (event sink) named by TaskRunner; only the members its callers touch.
package c3;

import java.util.concurrent.atomic.AtomicBoolean;

public class h_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public i b;
    public Object event;

    public void a(Object event) {
        this.event = event;
    }
}
