/*
 * Packages one deferred task as a Runnable: three objects and a kind code are fixed at
 * construction, and run casts the objects to the types that kind expects and performs the task.
 * The tasks include choosing between two callbacks by a flag, completing a completer, sending
 * results or error events to listeners, scheduling a transport event, setting up a font provider
 * and passing a camera capture session on. Depending on the branch, failures go to a completer or
 * callback, are logged, or propagate out of run.
 */
package app.render;

import A.B_2;
import A.u0_2;

import A1.E5;
import A1.F5;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;
import android.view.Surface;

import androidx.camera.core.impl.E_2;

import l0.q;
import l0.r_2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.portal.portal_flutter.MainActivity;

public final class TaskRunner implements Runnable {
    // selects which of the captured tasks run() performs
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Fixes kind 7, with the runtime, transport context and event as the three captured objects.
     */
    public TaskRunner(c1.a_2 runtime, X0.i transportContext, F.c_2 callback, X0.h_2 event) {
        this.kind = 7;
        this.first = runtime;
        this.second = transportContext;
        this.third = event;
    }

    public TaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                J.f_2 processor = (J.f_2) this.first;
                Runnable onSet = (Runnable) this.second;
                Runnable onUnset = (Runnable) this.third;
                if (processor.j) {
                    onSet.run();
                } else {
                    onUnset.run();
                }

                return;
            case 1:
                J.f_2 renderTarget = (J.f_2) this.first;
                B_2 pending = (B_2) this.second;
                P.i completer = (P.i) this.third;

                // A RuntimeException from the call goes to the completer instead of escaping run,
                // so the waiting side sees either a null success or that exception.
                try {
                    renderTarget.a.l(pending);
                    completer.a(null);
                } catch (RuntimeException e) {
                    completer.b(e);
                }

                return;
            case 2:
                u0_2 entryHandler = (u0_2) this.first;
                J.n_2 key = (J.n_2) this.second;
                Map.Entry entry = (Map.Entry) this.third;
                entryHandler.k(key, entry);
                return;
            case 3:
                N2.a_2 plugin = (N2.a_2) this.first;
                String message = (String) this.second;
                Object details = this.third;
                c3.h_2 sink = plugin.Q;
                if (sink != null) {
                    // The error code is the plugin's L string followed by Error, so an L of "scan"
                    // gives "scanError".
                    String errorCode = plugin.L.concat("Error");
                    c3.i handler = sink.b;
                    // The event is sent only while the sink's flag is unset and the handler's
                    // reference still points at this sink; otherwise it is dropped without notice.
                    if (!sink.a.get() && ((AtomicReference) handler.M).get() == sink) {
                        c3.k_2 channel = (c3.k_2) handler.N;
                        channel.a.v(channel.b, channel.c.c(errorCode, message, details));
                    }
                }

                return;
            case 4:
                N2.a_2 discoveryPlugin = (N2.a_2) this.first;
                String id = (String) this.second;
                N2.c_2 service = (N2.c_2) this.third;
                c3.h_2 eventSink = discoveryPlugin.Q;
                if (eventSink != null) {
                    HashMap found = new HashMap<>();
                    found.put("id", id);
                    // The service entry is added only when a service object exists; otherwise the
                    // map carries just the id.
                    if (service != null) {
                        found.put("service", service.a("service."));
                    }

                    eventSink.a(found);
                }

                return;
            case 5:
                MainActivity activity = (MainActivity) this.first;
                io.flutter.plugin.common.MethodChannel.Result result = (io.flutter.plugin.common.MethodChannel.Result) this.second;
                Object value = this.third;
                // A finishing or destroyed activity gets no reply, and exceptions thrown by
                // success are only logged.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                try {
                    result.success(value);
                } catch (Exception e) {
                    Log.w("PortalBt", "btDiscover result: " + e.getMessage());
                }

                return;
            case 6:
                Executor executor = (Executor) this.first;
                E.j_2 job = (E.j_2) this.second;
                P.i jobCompleter = (P.i) this.third;
                // The job and its completer are wrapped and run later on the given executor
                // instead of on this thread.
                executor.execute(new A.d_2(job, 18, jobCompleter));
                return;
            case 7:
                c1.a_2 runtime = (c1.a_2) this.first;
                X0.i transportContext = (X0.i) this.second;
                String backendName = transportContext.a;
                X0.h_2 pendingEvent = (X0.h_2) this.third;
                Logger logger = c1.a_2.f;

                try {
                    // The backend is looked up by the name in the transport context; an unknown
                    // name only logs a warning and schedules nothing.
                    Y0.g transportBackend = runtime.c.a(backendName);
                    if (transportBackend == null) {
                        String warning = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(warning);
                        new IllegalArgumentException(warning);
                    } else {
                        // A registered backend transforms the event first, and the result is
                        // handed to the guard's i method inside a new task.
                        X0.h_2 decorated = ((V0.c_2) transportBackend).a(pendingEvent);
                        f1.c_2 guard = runtime.e;
                        E_2 persistTask = new E_2(runtime, transportContext, decorated, 1);
                        ((e1.h_2) guard).i(persistTask);
                    }
                } catch (Exception e) {
                    // Exceptions while scheduling are logged, not rethrown, so run returns
                    // normally.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                return;

            case 8:
                b3.a_2 holder = (b3.a_2) this.first;
                F5 callback = (F5) this.second;
                ThreadPoolExecutor pool = (ThreadPoolExecutor) this.third;
                try {
                    // A missing configuration becomes an exception so that it reaches the same
                    // catch as the other failures.
                    r_2 config = E5.a((Context) holder.L);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    q fontProvider = (q) config.a;
                    Object mLock = fontProvider.N;
                    // The pool is stored while the provider's own lock object is held, before
                    // loading starts through d.
                    synchronized (mLock) {
                        fontProvider.P = pool;
                    }

                    config.a.d(new l0.m_2(callback, pool));
                } catch (Throwable t) {
                    // Any failure is passed to the callback and the pool is shut down.
                    callback.a(t);
                    pool.shutdown();
                }
                return;

            default:
                u.j_2 sessionHolder = (u.j_2) this.first;
                CameraCaptureSession session = (CameraCaptureSession) this.second;
                Surface target = (Surface) this.third;
                u.b_2.a(sessionHolder.a, session, target);
        }
    }
}
