// Stand-in for a compiled library class (type of c3.k_2.a, the channel messenger) named by TaskRunner; only the members its callers touch.
package c3;

public class b_2 {
    public String channel;
    public Object message;

    public void v(String channel, Object message) {
        this.channel = channel;
        this.message = message;
    }
}
