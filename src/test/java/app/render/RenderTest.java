package app.render;

import static org.junit.Assert.*;

import android.hardware.camera2.CameraCaptureSession;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.lang.reflect.Constructor;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.portal.portal_flutter.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * EGLSurface only has a hidden constructor taking a long handle, so reflection is used to
     * build surfaces with chosen handles.
     */
    static EGLSurface egl(long h) throws Exception {
        Constructor<EGLSurface> c = EGLSurface.class.getDeclaredConstructor(long.class);
        c.setAccessible(true);
        return c.newInstance(h);
    }

    @Test
    public void outputSurfaceEquality() throws Exception {
        // Equality depends on the handle and both sizes. A null surface is rejected at
        // construction.
        OutputSurface a = new OutputSurface(egl(1), 2, 3), b = new OutputSurface(egl(1), 2, 3);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new OutputSurface(egl(2), 2, 3));
        assertNotEquals(a, new OutputSurface(egl(1), 2, 4));
        assertThrows(NullPointerException.class, () -> new OutputSurface(null, 2, 3));
    }

    @Test
    public void resultConsumerReachesListener() {
        Object[] got = new Object[1];
        N0.h_2 h = new N0.h_2();
        // With kind 0 the value goes straight to the listener. With no listener, accept throws
        // with "Listener is not set."
        new ResultConsumer(0, (a0.a_2) o -> got[0] = o).accept(h);
        assertSame(h, got[0]);
        assertEquals("Listener is not set.", assertThrows(NullPointerException.class, () -> new ResultConsumer().accept(h)).getMessage());
        A.v_2 v = new A.v_2();
        new ResultConsumer(1, v).accept(h);
        assertSame(h, v.update);
        assertEquals(15, v.batch.b);
        A.G_2 g = new A.G_2();
        i3.d_2 d = new i3.d_2();
        g.L = d;
        new ResultConsumer(g, new N0.i()).accept(h);
        assertSame(h, d.value);
        new ResultConsumer(3, g).accept(h);
        assertSame(h, g.received);
        A.r0 r = new A.r0(null, 0, null);
        // With kind 4, a null value is replaced before delivery rather than passed on.
        new ResultConsumer(4, r).accept(null);
        assertEquals(-3, ((Y.f_2) r.received).a);
        Y.f_2 f = new Y.f_2(1);
        new ResultConsumer(4, r).accept(f);
        assertSame(f, r.received);
        Y.g.d.put("k", new ArrayList<>(Arrays.asList((a0.a_2) o -> got[0] = o)));
        // With kind 5, listeners are looked up by key, called once, and the key is removed. A
        // later value for "k" then reaches no one.
        new ResultConsumer(5, "k").accept(f);
        assertSame(f, got[0]);
        assertFalse(Y.g.d.containsKey("k"));
        new ResultConsumer(5, "k").accept(new Y.f_2(2));
        assertSame(f, got[0]);
    }

    static void run(Object a, Object b, Object c, int kind) {
        new TaskRunner(a, b, c, kind).run();
    }

    @Test
    public void taskRunnerReachesTarget() {
        Object[] got = new Object[1];
        J.f_2 p = new J.f_2();
        // With kind 0, the flag j selects which runnable runs; false runs the third argument.
        run(p, (Runnable) () -> got[0] = "set", (Runnable) () -> got[0] = "unset", 0);
        assertEquals("unset", got[0]);
        p.j = true;
        run(p, (Runnable) () -> got[0] = "set", null, 0);
        assertEquals("set", got[0]);
        P.i done = new P.i();
        // A missing target is reported to done as a NullPointerException instead of being thrown.
        run(p, new A.B_2(), done, 1);
        assertTrue(done.failure instanceof NullPointerException);
        p.a = new J.e_2();
        A.B_2 b = new A.B_2();
        done = new P.i();
        run(p, b, done, 1);
        assertSame(b, p.a.applied);
        assertTrue(done.done && done.failure == null);
        A.u0_2 u = new A.u0_2();
        J.n_2 key = new J.n_2();
        run(u, key, null, 2);
        assertSame(key, u.key);
        // kind 3: the error goes out only while the sink is current and not ended
        N2.a_2 plugin = new N2.a_2();
        plugin.L = "mdns";
        // Without a sink, kind 3 does nothing and does not throw.
        run(plugin, "m", null, 3);
        c3.h_2 sink = plugin.Q = new c3.h_2();
        sink.b = new c3.i();
        sink.b.M = new AtomicReference<>(sink);
        c3.k_2 ch = new c3.k_2();
        sink.b.N = ch;
        ch.a = new c3.b_2();
        ch.b = "ev";
        ch.c = new c3.c_2();
        run(plugin, "m", 9, 3);
        assertEquals("ev" + Arrays.asList("mdnsError", "m", 9), ch.a.channel + ch.a.message);
        ch.a.channel = null;
        sink.a.set(true);
        run(plugin, "m", 9, 3);
        assertNull(ch.a.channel);
        N2.c_2 svc = new N2.c_2();
        run(plugin, "i", svc, 4);
        // With kind 4, a null service leaves the service key out of the event.
        assertEquals("{service={}, id=i}service.", sink.event.toString() + svc.prefix);
        run(plugin, "i", null, 4);
        assertEquals("{id=i}", sink.event.toString());
        E.j_2 job = new E.j_2();
        run((Executor) r -> got[0] = r, job, done, 6);
        A.d_2 task = (A.d_2) got[0];
        assertTrue(task.a == job && task.b == 18 && task.c == done);
        DartSide.Reply reply = new DartSide.Reply();
        MainActivity a = new DartSide().activity;
        run(a, reply, 4, 5);
        assertEquals(4, reply.value);
        // A null reply is ignored. After finish, a value no longer replaces the earlier one.
        run(a, null, 4, 5);
        a.finish();
        run(a, reply, 5, 5);
        assertEquals(4, reply.value);
        c1.a_2 rt = new c1.a_2();
        rt.c = new c1.e_2();
        e1.h_2 guard = new e1.h_2();
        rt.e = guard;
        X0.i ctx = new X0.i();
        ctx.a = "cct";
        X0.h_2 ev = new X0.h_2();
        // Nothing is scheduled until a backend is registered under the context's name, "cct".
        new TaskRunner(rt, ctx, null, ev).run();
        assertNull(guard.task);
        rt.c.backends.put("cct", new V0.c_2());
        new TaskRunner(rt, ctx, null, ev).run();
        androidx.camera.core.impl.E_2 persist = (androidx.camera.core.impl.E_2) guard.task;
        assertTrue(persist.a == rt && persist.b == ctx && persist.c == ev && persist.d == 1);
        b3.a_2 holder = new b3.a_2();
        A1.F5 cb = new A1.F5();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // With kind 8 and no context set, the failure goes to the callback and the pool is shut
        // down. With a context, the pool stays open.
        run(holder, cb, pool, 8);
        assertTrue(cb.failure instanceof RuntimeException && pool.isShutdown());
        holder.L = RuntimeEnvironment.getApplication();
        cb.failure = null;
        pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        run(holder, cb, pool, 8);
        assertTrue(cb.failure == null && !pool.isShutdown());
        u.j_2 cam = new u.j_2();
        cam.a = new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession s) {}
            public void onConfigureFailed(CameraCaptureSession s) {}
            public void onSurfacePrepared(CameraCaptureSession s, Surface f) { got[0] = "prepared"; }
        };
        // Kind 9 passes the prepared surface on to the state callback.
        run(cam, null, null, 9);
        assertEquals("prepared", got[0]);
    }
}
