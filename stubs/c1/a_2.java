// Stand-in for a compiled library class (transport runtime) named by TaskRunner; only the members its callers touch.
package c1;

import java.util.logging.Logger;

public class a_2 {
    public static final Logger f = Logger.getLogger("c1.a_2");
    public e_2 c;
    public f1.c_2 e;
}
