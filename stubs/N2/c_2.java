// Stand-in for a compiled library class (discovered service) named by TaskRunner; only the members its callers touch.
package N2;

import java.util.HashMap;

public class c_2 {
    public String prefix;

    public Object a(String prefix) {
        this.prefix = prefix;
        return new HashMap<String, Object>();
    }
}
