// Stand-in for a compiled library class (direct executor) named by TaskRunner; only the members its callers touch.
package D;

import java.util.concurrent.Executor;

public class k_2 implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
