// Stand-in for a compiled library class (emoji load callback) named by TaskRunner; only the members its callers touch.
package A1;

public class F5 {
    public Throwable failure;

    public void a(Throwable t) {
        this.failure = t;
    }
}
