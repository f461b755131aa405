/*
 * Delivers one result object to a target chosen by kind, casting both the result and the stored
 * listener to the types that branch expects. Most branches forward the result directly, and kind 4
 * substitutes a default value for null. The default branch hands one reply to every callback
 * waiting under the listener string as key, taking that list out of a shared table while holding
 * its lock.
 */
package app.render;

import A.G_2;
import A.r0;
import A.v_2;

import A1.x5;

import i3.X_2;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ResultConsumer implements a0.a_2 {
    public final int kind;
    public Object listener;

    public ResultConsumer() {
        this.kind = 0;
    }

    public ResultConsumer(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    public ResultConsumer(G_2 sink, N0.i options) {
        this.kind = 2;
        this.listener = sink;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // Only this branch checks the listener, which the no-argument constructor leaves
                // null.
                Intrinsics.checkNotNull(this.listener, "Listener is not set.");
                ((a0.a_2) this.listener).accept(obj);
                return;
            case 1:
                N0.h_2 update = (N0.h_2) obj;
                r0 batch = new r0(new ArrayList(), 15, new ArrayList());
                ((v_2) this.listener).d(update, batch);
                return;
            case 2:
                G_2 sink = (G_2) this.listener;
                N0.h_2 message = (N0.h_2) obj;
                X_2.a(x5.a(message), (i3.d_2) sink.L);
                return;
            case 3:
                ((G_2) this.listener).f((N0.h_2) obj);
                return;
            case 4:
                Y.f_2 typefaceResult = (Y.f_2) obj;
                Y.f_2 delivered = typefaceResult == null ? new Y.f_2(-3) : typefaceResult;
                ((r0) this.listener).k(delivered);
                return;
            default:
                Y.f_2 reply = (Y.f_2) obj;
                Object lock = Y.g.c;
                ArrayList pending;
                // The list is removed while the lock is held, so each waiting list is delivered
                // once; the callbacks then run after the lock is released.
                synchronized(lock) {
                    N.k_2 pendingReplies = Y.g.d;
                    pending = (ArrayList) pendingReplies.get((String) this.listener);
                    if(pending == null) {
                        return;
                    }

                    pendingReplies.remove((String) this.listener);
                }

                int index = 0;
                while(index < pending.size()) {
                    ((a0.a_2) pending.get(index)).accept(reply);
                    ++index;
                }
        }

    }
}
