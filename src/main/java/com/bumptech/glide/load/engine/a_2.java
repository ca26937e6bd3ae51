package com.bumptech.glide.load.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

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
  public final Map<Key, c_2> c = new HashMap<>();

  /**
   * Receives entries once their wrapper is garbage-collected; drained by b().
   */
  public final ReferenceQueue<EngineResource<?>> d_3 = new ReferenceQueue<>();

  public EngineResource.ResourceListener e;

  public a_2(boolean retentionAllowed) {
    this(retentionAllowed, Executors.newSingleThreadExecutor(
            r -> new Thread(r, "glide-active-resources")));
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
  public void f(EngineResource.ResourceListener listener) {
    synchronized (listener) {
      synchronized (this) {
        this.e = listener;
      }
    }
  }

  public synchronized void a(Key key, EngineResource<?> resource) {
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

  public synchronized void d(Key key) {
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
  public synchronized EngineResource<?> e(Key key) {
    c_2 activeRef = c.get(key);
    if (activeRef == null) {
      return null;
    }

    EngineResource<?> active = activeRef.get();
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
    Resource resource;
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
    EngineResource newResource = new EngineResource<>(resource, true, false, ref.a, e);
    e.onResourceReleased(ref.a, newResource);
  }

  @VisibleForTesting
  public static final class c_2 extends WeakReference<EngineResource<?>> {
    public final Key a;
    public final boolean b;

    @Nullable
    public Resource<?> c;

    /**
     * Keeps the underlying resource only when it is cacheable and retention is allowed.
     */
    public c_2(
        @NonNull Key key,
        @NonNull EngineResource<?> referent,
        @NonNull ReferenceQueue<? super EngineResource<?>> queue,
        boolean retentionAllowed) {
      super(referent, queue);
      this.a = Preconditions.checkNotNull(key);
      this.c =
          referent.isMemoryCacheable() && retentionAllowed
              ? Preconditions.checkNotNull(referent.getResource())
              : null;
      // b records cacheability even when retention is off, so b can be true with c null.
      b = referent.isMemoryCacheable();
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
      com.bumptech.glide.util.Executors.shutdownAndAwaitTermination(
          (ExecutorService) executor);
    }
  }

  /**
   * Written by g() and read by the drain thread, hence volatile.
   */
  public volatile boolean f;
}
