// Stand-in for a compiled library class (completer) named by TaskRunner; only the members its callers touch.
package P;

public class i {
    public Object value;
    public Throwable failure;
    public boolean done;

    public boolean a(Object value) {
        if (done) {
            return false;
        }
        this.value = value;
        this.done = true;
        return true;
    }

    public boolean b(Throwable failure) {
        if (done) {
            return false;
        }
        this.failure = failure;
        this.done = true;
        return true;
    }
}
