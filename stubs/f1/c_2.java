// Stand-in for a compiled library class (guard type) named by TaskRunner; only the members its callers touch.
package f1;

public interface c_2 {
}
