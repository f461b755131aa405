// Stand-in for a compiled library class (transport backend) named by TaskRunner; only the members its callers touch.
package V0;

public class c_2 implements Y0.g {
    public X0.h_2 a(X0.h_2 event) {
        return event;
    }
}
