// Stand-in for a compiled library class (event sink handler) named by TaskRunner; only the members its callers touch.
package c3;

public class i {
    public Object M;
    public Object N;
}
