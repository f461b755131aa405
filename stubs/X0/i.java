// Stand-in for a compiled library class (transport context) named by TaskRunner; only the members its callers touch.
package X0;

public class i {
    public String a;
}
