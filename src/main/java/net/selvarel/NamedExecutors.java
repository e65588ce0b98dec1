/*
 * Hands out one single-thread executor per name, created on the first request and returned again
 * for each later request with that name.
 */
package net.selvarel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedExecutors {

  private static final ConcurrentHashMap<String, ExecutorService> executors =
      new ConcurrentHashMap<String, ExecutorService>();

  /**
   * The lock-free get serves executors that already exist, and the second get under the lock keeps
   * two racing callers from each creating an executor for the same name.
   */
  public static ExecutorService getExecutor(String name) {
    ExecutorService service = executors.get(name);
    if (service != null) {
      return service;
    }
    synchronized (executors) {
      service = executors.get(name);
      if (service != null) {
        return service;
      }
      service = Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
      executors.put(name, service);
    }
    return service;
  }

  static class NamedThreadFactory implements ThreadFactory {
    private final String threadName;

    public NamedThreadFactory(String threadName) {
      this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
      // For the name "io", the thread is called "Executor - io".
      return new Thread(r, "Executor - " + threadName);
    }
  }
}
