// Stand-in for a compiled library class (type of c1.a_2.c, the backend registry) named by TaskRunner; only the members its callers touch.
package c1;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    public final Map<String, Y0.g> backends = new HashMap<>();

    public Y0.g a(String name) {
        return backends.get(name);
    }
}
