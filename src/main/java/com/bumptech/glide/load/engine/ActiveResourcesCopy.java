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
public final class ActiveResourcesCopy {
  /**
   * When true, cacheable resources are kept after their wrapper is collected and handed back to
   * the listener.
   */
  public final boolean retentionAllowed;
  public final Executor executor;

  /**
   * Guarded by this; at most one weak entry per key.
   */
  @VisibleForTesting
  public final Map<Key, Entry> entries = new HashMap<>();

  /**
   * Receives entries once their wrapper is garbage-collected; drained by drainQueue().
   */
  public final ReferenceQueue<EngineResource<?>> queue = new ReferenceQueue<>();

  public EngineResource.ResourceListener listener;

  public ActiveResourcesCopy(boolean retentionAllowed) {
    this(retentionAllowed, Executors.newSingleThreadExecutor(
            r -> new Thread(r, "glide-active-resources")));
  }

  @VisibleForTesting
  public ActiveResourcesCopy(boolean retentionAllowed, Executor executor) {
    this.retentionAllowed = retentionAllowed;
    this.executor = executor;
    // Starts the drain loop, which occupies the executor thread until shutdown() sets isShutdown.
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            ActiveResourcesCopy.this.drainQueue();
          }
        });
  }

  /**
   * Locks the listener before this; cleanup() calls it only outside this lock to keep that
   * order.
   */
  public void setListener(EngineResource.ResourceListener listener) {
    synchronized (listener) {
      synchronized (this) {
        this.listener = listener;
      }
    }
  }

  public synchronized void activate(Key key, EngineResource<?> resource) {
    Entry toPut =
        new Entry(
            key, resource, queue, retentionAllowed
        );

    // Clearing the replaced entry keeps it off the queue and drops its retained resource, so it is
    // never handed back.
    Entry removed = entries.put(key, toPut);
    if (removed != null) {
      removed.a();
    }
  }

  public synchronized void deactivate(Key key) {
    Entry removed = entries.remove(key);
    if (removed != null) {
      removed.a();
    }
  }

  /**
   * Returns null both when absent and when the wrapper was already collected; the latter also
   * removes the entry.
   */
  @Nullable
  public synchronized EngineResource<?> get(Key key) {
    Entry activeRef = entries.get(key);
    if (activeRef == null) {
      return null;
    }

    EngineResource<?> active = activeRef.get();
    if (active == null) {
      cleanup(activeRef);
    }
    return active;
  }

  // Drains cleared references from the queue until shut down.
  public void drainQueue() {
    // isShutdown is checked only between dequeues.
    while (!isShutdown) {
      try {
        cleanup((Entry) queue.remove());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  // Drops the entry and, if its resource was retained, hands it back to the listener.
  public void cleanup(@NonNull Entry ref) {
    Resource resource;
    synchronized (this) {
      entries.remove(ref.key);
      resource = ref.resource;
      // Entries cleared by a(), non-cacheable ones, or ones built without retention have no
      // resource to return.
      if (!ref.b || resource == null) {
        return;
      }
    }

    // Rewraps the retained resource and calls the listener outside the monitor.
    EngineResource newResource = new EngineResource<>(resource, true, false, ref.key, listener);
    listener.onResourceReleased(ref.key, newResource);
  }

  @VisibleForTesting
  public static final class Entry extends WeakReference<EngineResource<?>> {
    public final Key key;
    public final boolean b;

    @Nullable
    public Resource<?> resource;

    /**
     * Keeps the underlying resource only when it is cacheable and retention is allowed.
     */
    public Entry(
        @NonNull Key key,
        @NonNull EngineResource<?> referent,
        @NonNull ReferenceQueue<? super EngineResource<?>> queue,
        boolean retentionAllowed) {
      super(referent, queue);
      this.key = Preconditions.checkNotNull(key);
      this.resource =
          referent.isMemoryCacheable() && retentionAllowed
              ? Preconditions.checkNotNull(referent.getResource())
              : null;
      // b records cacheability even when retention is off, so b can be true with resource null.
      b = referent.isMemoryCacheable();
    }

    public void a() {
      resource = null;
      // A cleared reference is never enqueued, so the drain loop will not process it.
      clear();
    }
  }

  @VisibleForTesting
  public void shutdown() {
    isShutdown = true;
    Executor executor = this.executor;
    if (executor instanceof ExecutorService) {
      com.bumptech.glide.util.Executors.shutdownAndAwaitTermination(
          (ExecutorService) executor);
    }
  }

  /**
   * Written by shutdown() and read by the drain thread, hence volatile.
   */
  public volatile boolean isShutdown;
}
