package app.core;

import app.func.ResultSupplier;

public final class ThreadLauncher {

    private ThreadLauncher() {
    }

    // Starts a named thread that runs task.get(). flags is the Kotlin thread() default mask: bit 1
    // (value 2) set means isDaemon was left at its default (false), so 23 gives a plain thread and
    // 21 a daemon one.
    public static Thread launch(String name, final ResultSupplier task, int flags) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of get() is dropped; an exception here ends the thread uncaught.
                task.get();
            }
        }, name);
        if ((flags & 2) == 0) {
            // Must precede start(), after which setDaemon throws IllegalThreadStateException.
            thread.setDaemon(true);
        }
        thread.start();
        return thread;
    }
}
