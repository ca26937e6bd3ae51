/*
 * Tests the coroutine start helpers with a hand-made dispatcher and continuation. Queue stores
 * each dispatched Runnable instead of running it, or throws a preset exception, so a test decides
 * when a started body runs; Done keeps the last result and counts its resumes. The tests check
 * that cancellable starts wait for dispatch, that a failed start both fails the completion and
 * rethrows, that undispatched starts run on the calling thread with the context's thread-local
 * value set, and that runUndispatchedResult returns, throws or suspends.
 */
package app.coroutines;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.ThreadContextElementKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import org.junit.Test;

public class CoroutineStarterTest {
    static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;
    /**
     * Body and RBody let Java lambdas act as suspend functions without and with a receiver: each
     * takes the continuation and returns its value or COROUTINE_SUSPENDED.
     */
    interface Body extends Function1<Continuation<? super String>, Object> {}
    interface RBody extends Function2<String, Continuation<? super String>, Object> {}

    /** Queues what it is given to dispatch; throws instead when fail is set. */
    static class Queue extends CoroutineDispatcher {
        final List<Runnable> tasks = new ArrayList<>();
        RuntimeException fail;
        /**
         * A throwing dispatch makes the start itself fail, which the failed-start test relies on.
         */
        @Override public void dispatch(CoroutineContext c, Runnable r) {
            if (fail != null) throw fail;
            tasks.add(r);
        }
    }

    static class Done<T> implements Continuation<T> {
        final CoroutineContext context;
        Object result;
        int calls;
        Done(CoroutineContext context) { this.context = context; }
        @Override public CoroutineContext getContext() { return context; }
        /**
         * Counting calls lets a test tell a continuation that was never resumed (calls 0) from one
         * resumed with null.
         */
        @Override public void resumeWith(Object r) { result = r; calls++; }
        Throwable failure() { return result instanceof Result.Failure ? ((Result.Failure) result).exception : null; }
    }

    @Test
    public void cancellableStartsGoThroughTheDispatcher() {
        Queue q = new Queue();
        // Each Done has the Queue as its whole context, so the queue is the dispatcher every start
        // must go through.
        Done<String> d1 = new Done<>(q), d2 = new Done<>(q), d3 = new Done<>(q);
        Body body = c -> "ok";
        RBody withReceiver = (r, c) -> r + "!";
        CoroutineStarterKt.startCoroutineCancellable(body, d1);
        // The receiver form passes "rx" as the body's receiver, so its result is "rx!".
        CoroutineStarterKt.startCoroutineCancellable(withReceiver, "rx", d2, null);
        // This start resumes an already created coroutine, whose own completion d3 gets the body's
        // result; the second Done is the one told of a failed start, as the next test shows.
        CoroutineStarterKt.startCoroutineCancellable(IntrinsicsKt.createCoroutineUnintercepted(body, d3), new Done<>(q));
        // No completion has been resumed yet: each start only queued one task, and running the
        // three queued tasks below delivers the results.
        assertEquals(0, d1.calls + d2.calls + d3.calls);
        assertEquals(3, q.tasks.size());
        for (Runnable r : q.tasks) r.run();
        assertEquals("ok", d1.result);
        assertEquals("rx!", d2.result);
        assertEquals("ok", d3.result);
    }

    @Test
    public void failedStartFailsTheCompletionAndRethrows() {
        Queue q = new Queue();
        q.fail = new IllegalStateException("no dispatch");
        Done<String> done = new Done<>(q);
        Body body = c -> "never";
        // The same exception instance is thrown to the caller and also given to the completion as
        // a failure.
        assertSame(q.fail, assertThrows(IllegalStateException.class,
                () -> CoroutineStarterKt.startCoroutineCancellable(body, done)));
        assertSame(q.fail, done.failure());

        RuntimeException boom = new RuntimeException("boom");
        // A created coroutine whose resume throws: boom is rethrown and reaches the second
        // argument as its failure.
        Continuation<Unit> created = new Done<Unit>(EMPTY) {
            @Override public void resumeWith(Object r) { throw boom; }
        };
        Done<Object> fatal = new Done<>(EMPTY);
        assertSame(boom, assertThrows(RuntimeException.class,
                () -> CoroutineStarterKt.startCoroutineCancellable(created, fatal)));
        assertSame(boom, fatal.failure());
    }

    @Test
    public void undispatchedRunsOnCallerWithTheThreadContext() {
        Queue q = new Queue();
        ThreadLocal<String> local = new ThreadLocal<>();
        // The context joins the queue with a thread-context element that sets local to "in" while
        // the coroutine runs and restores the old value afterwards.
        CoroutineContext ctx = q.plus(ThreadContextElementKt.asContextElement(local, "in"));
        Thread[] ranOn = new Thread[1];
        Body body = c -> { ranOn[0] = Thread.currentThread(); return local.get(); };
        Done<String> done = new Done<>(ctx);
        UndispatchedStarterKt.startCoroutineUndispatched(body, done);
        assertEquals("in", done.result);
        assertSame(Thread.currentThread(), ranOn[0]);
        // After the start returns, local is null again, and the queue stayed empty because an
        // undispatched start runs the body directly on the caller's thread.
        assertNull(local.get());
        assertTrue(q.tasks.isEmpty());

        RBody withReceiver = (r, c) -> r + local.get();
        Done<String> d2 = new Done<>(ctx);
        UndispatchedStarterKt.startCoroutineUndispatchedWithReceiver(withReceiver, "r-", d2);
        assertEquals("r-in", d2.result);

        IllegalStateException ex = new IllegalStateException();
        Body throwing = c -> { throw ex; };
        Done<String> d3 = new Done<>(ctx);
        // A throwing body fails the completion rather than throwing to the caller, and the
        // thread-local is still restored.
        UndispatchedStarterKt.startCoroutineUndispatched(throwing, d3);
        assertSame(ex, d3.failure());
        assertNull(local.get());

        // Returning COROUTINE_SUSPENDED marks the body as suspended, so the completion is left
        // unresumed.
        Body suspending = c -> getCOROUTINE_SUSPENDED();
        Done<String> d4 = new Done<>(ctx);
        UndispatchedStarterKt.startCoroutineUndispatched(suspending, d4);
        assertEquals(0, d4.calls);
    }

    @Test
    public void undispatchedResultReturnsThrowsOrSuspends() {
        Done<String> caller = new Done<>(EMPTY);
        RBody ok = (r, c) -> r + "1";
        // A body that finishes without suspending has its value returned directly, here "a" plus
        // "1".
        assertEquals("a1", UndispatchedStarterKt.runUndispatchedResult(
                new ScopeCoroutine<>(EMPTY, caller), "a", ok));

        IllegalStateException ex = new IllegalStateException();
        RBody bad = (r, c) -> { throw ex; };
        assertSame(ex, assertThrows(IllegalStateException.class, () -> UndispatchedStarterKt.runUndispatchedResult(
                new ScopeCoroutine<>(EMPTY, caller), "a", bad)));

        RBody susp = (r, c) -> getCOROUTINE_SUSPENDED();
        // A suspending body makes the call return the COROUTINE_SUSPENDED marker itself.
        assertSame(getCOROUTINE_SUSPENDED(), UndispatchedStarterKt.runUndispatchedResult(
                new ScopeCoroutine<>(EMPTY, caller), "a", susp));

        // a child still running: the value reaches the caller only once the child is done
        ScopeCoroutine<String> parent = new ScopeCoroutine<>(EMPTY, caller);
        // JobKt.Job(parent) creates a child of the scope coroutine that stays active until
        // complete() is called on it.
        Job child = JobKt.Job(parent);
        assertSame(getCOROUTINE_SUSPENDED(), UndispatchedStarterKt.runUndispatchedResult(parent, "b", ok));
        assertEquals(0, caller.calls);
        ((kotlinx.coroutines.CompletableJob) child).complete();
        assertEquals("b1", caller.result);
    }
}
