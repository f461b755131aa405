// Stand-in for a compiled library class (font provider loader) named by TaskRunner; only the members its callers touch.
package l0;

import java.util.concurrent.ThreadPoolExecutor;

public class q {
    public final Object N = new Object();
    public ThreadPoolExecutor P;
    public m_2 loadCallback;

    public void d(m_2 callback) {
        this.loadCallback = callback;
    }
}
