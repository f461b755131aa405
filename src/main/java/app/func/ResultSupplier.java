package app.func;

// A task that runs on a worker thread and answers one result (often a Map for Dart).
public interface ResultSupplier {
    /**
     * ThreadLauncher.launch discards whatever this returns.
     */
    Object get();
}
