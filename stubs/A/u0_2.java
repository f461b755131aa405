// Stand-in for a compiled library class (map entry handler) named by TaskRunner; only the members its callers touch.
package A;

import java.util.Map;

public class u0_2 {
    public J.n_2 key;
    public Map.Entry entry;

    public void k(J.n_2 key, Map.Entry entry) {
        this.key = key;
        this.entry = entry;
    }
}
