// Stand-in for a compiled library class (result target) named by ResultConsumer; only the members its callers touch.
package i3;

public class d_2 {
    public Object value;
}
