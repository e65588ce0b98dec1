/*
 * Polls a condition on a Handler: start posts the first check after delayMs, and each check
 * reposts itself every intervalMs until the condition is null or reports done. running tracks
 * whether a check is pending.
 */
package net.selvarel;

import android.os.Handler;

public class PeriodicTask {
   final Handler handler;
   final Condition condition;

   long intervalMs;
   boolean running = false;

   final Runnable pollRunnable = new Runnable() {
      @Override public void run() {
         boolean stop;
         try {
            stop = condition == null || condition.isDone();
         } catch (Throwable e) {
            // keep polling even if the condition check fails
            handler.postDelayed(this, intervalMs);
            running = true;
            // The failed check is already rescheduled before the exception reaches the Handler's
            // thread.
            throw e;
         }
         if (!stop) {
            handler.postDelayed(this, intervalMs);
         }
         running = !stop;
      }
   };

   public PeriodicTask(Handler handler, Condition condition, long intervalMs){
      this.handler = handler;
      this.condition = condition;
      this.intervalMs = intervalMs;
   }

   public interface Condition {
      boolean isDone();
   }

   public void stop(){
      handler.removeCallbacks(pollRunnable);
      running = false;
   }

   public void start(long delayMs){
      // Removing pending checks first keeps repeated starts from stacking them.
      handler.removeCallbacks(pollRunnable);
      handler.postDelayed(pollRunnable, delayMs);
      running = true;
   }
}
