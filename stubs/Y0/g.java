// Stand-in for a compiled library class (transport backend type) named by TaskRunner; only the members its callers touch.
package Y0;

public interface g {
}
