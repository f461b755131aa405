// Stand-in for a compiled library class (simple map) named by ResultConsumer; only the members its callers touch.
package N;

import java.util.HashMap;

public class k_2 extends HashMap<Object, Object> {
}
