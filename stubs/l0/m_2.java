// Stand-in for a compiled library class (font load callback) named by TaskRunner; only the members its callers touch.
package l0;

import java.util.concurrent.ThreadPoolExecutor;

public class m_2 {
    public final A1.F5 a;
    public final ThreadPoolExecutor b;

    public m_2(A1.F5 a, ThreadPoolExecutor b) {
        this.a = a;
        this.b = b;
    }
}
