package com.bumptech.glide.load.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * A map of active resources, each held through a weak reference.
 */
public final class a_2 {
  /**
   * When true, cacheable resources are kept after their wrapper is collected and handed back to
   * the listener.
   */
  public final boolean a;
  public final Executor b;

  /**
   * Guarded by this; at most one weak entry per key.
   */
  @VisibleForTesting
  public final Map<m0.b_2, c_2> c = new HashMap<>();

  /**
   * Receives entries once their wrapper is garbage-collected; drained by b().
   */
  public final ReferenceQueue<h_2<?>> d_3 = new ReferenceQueue<>();

  public h_2.a_2 e;

  public a_2(boolean retentionAllowed) {
    this(retentionAllowed, Executors.newSingleThreadExecutor(
            new a_2$a()));
  }

  @VisibleForTesting
  public a_2(boolean retentionAllowed, Executor executor) {
    this.a = retentionAllowed;
    this.b = executor;
    // Starts the drain loop, which occupies the executor thread until g() sets f.
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            a_2.this.b();
          }
        });
  }

  /**
   * Locks the listener before this; c() calls the listener only outside this lock to keep that
   * order.
   */
  public void f(h_2.a_2 listener) {
    synchronized (listener) {
      synchronized (this) {
        this.e = listener;
      }
    }
  }

  public synchronized void a(m0.b_2 key, h_2<?> resource) {
    c_2 toPut =
        new c_2(
            key, resource, d_3, a
        );

    // Clearing the replaced entry keeps it off the queue and drops its retained resource, so it is
    // never handed back.
    c_2 removed = c.put(key, toPut);
    if (removed != null) {
      removed.a();
    }
  }

  public synchronized void d(m0.b_2 key) {
    c_2 removed = c.remove(key);
    if (removed != null) {
      removed.a();
    }
  }

  /**
   * Returns null both when absent and when the wrapper was already collected; the latter also
   * removes the entry.
   */
  @Nullable
  public synchronized h_2<?> e(m0.b_2 key) {
    c_2 activeRef = c.get(key);
    if (activeRef == null) {
      return null;
    }

    h_2<?> active = activeRef.get();
    if (active == null) {
      c(activeRef);
    }
    return active;
  }

  // Drains cleared references from the queue until shut down.
  public void b() {
    // f is checked only between dequeues.
    while (!f) {
      try {
        c((c_2) d_3.remove());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  // Drops the entry and, if its resource was retained, hands it back to the listener.
  public void c(@NonNull c_2 ref) {
    p0.j_2 resource;
    synchronized (this) {
      c.remove(ref.a);
      resource = ref.c;
      // Entries cleared by a(), non-cacheable ones, or ones built without retention have no
      // resource to return.
      if (!ref.b || resource == null) {
        return;
      }
    }

    // Rewraps the retained resource and calls the listener outside the monitor.
    h_2 newResource = new h_2<>(resource, true, false, ref.a, e);
    e.c(ref.a, newResource);
  }

  @VisibleForTesting
  public static final class c_2 extends WeakReference<h_2<?>> {
    public final m0.b_2 a;
    public final boolean b;

    @Nullable
    public p0.j_2<?> c;

    /**
     * Keeps the underlying resource only when it is cacheable and retention is allowed.
     */
    public c_2(
        @NonNull m0.b_2 key,
        @NonNull h_2<?> referent,
        @NonNull ReferenceQueue<? super h_2<?>> queue,
        boolean retentionAllowed) {
      super(referent, queue);
      this.a = j1.i_2.d(key);
      this.c =
          referent.e() && retentionAllowed
              ? j1.i_2.d(referent.d())
              : null;
      // b records cacheability even when retention is off, so b can be true with c null.
      b = referent.e();
    }

    public void a() {
      c = null;
      // A cleared reference is never enqueued, so the drain loop will not process it.
      clear();
    }
  }

  @VisibleForTesting
  public void g() {
    f = true;
    Executor executor = b;
    if (executor instanceof ExecutorService) {
      j1.d.c(
          (ExecutorService) executor);
    }
  }

  /**
   * Written by g() and read by the drain thread, hence volatile.
   */
  public volatile boolean f;
}
