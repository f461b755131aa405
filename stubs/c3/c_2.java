// Stand-in for a compiled library class (type of c3.k_2.c, the channel codec) named by TaskRunner; only the members its callers touch.
package c3;

import java.util.Arrays;

public class c_2 {
    public Object c(String code, String message, Object details) {
        return Arrays.asList(code, message, details);
    }
}
