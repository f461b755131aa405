// Stand-in for a compiled library class (consumer interface) named by ResultConsumer; only the members its callers touch.
package a0;

public interface a_2 {
    void accept(Object obj);
}
