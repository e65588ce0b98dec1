/*
 * Measures wall-clock time from construction or restart() and logs the elapsed milliseconds for
 * each stage, tagged with the simple class name taken from the stack. Output goes to the given
 * slf4j Logger, or to LogUtil when no logger is given, at debug or info level depending on the
 * debug flag.
 */
package net.selvarel;

import org.slf4j.Logger;

public class PerfTracer {

  private String tag;
  private String methodName;
  private long startTime;
  private Logger logger = null;
  private final boolean debug;

  public PerfTracer() {

    // The tag and method name come from stack frame 3, so wrapping the construction in another
    // method shifts which frame is read.
    StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
    this.tag = getSimpleName(ste.getClassName());
    this.methodName = ste.getMethodName();
    this.startTime = System.currentTimeMillis();
    this.debug = false;
  }

  public PerfTracer(Logger logger, boolean debug) {
    StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
    this.tag = getSimpleName(ste.getClassName());
    this.methodName = ste.getMethodName();
    this.startTime = System.currentTimeMillis();
    this.logger = logger;
    this.debug = debug;
  }

  /**
   * Keeps the part after the last dot, so "a.b.Foo" gives "Foo". A name without dots is returned
   * unchanged, and null gives an empty string.
   */
  public static String getSimpleName(String className) {
    if (className == null) {
      className = "";
    } else {
      int index = className.lastIndexOf(".");
      if (index >= 0) {
        className = className.substring(index + 1);
      }
    }
    return className;
  }

  private void log(String tag, String msg) {
    if (this.logger != null) {
      if (this.debug) {
        logger.debug(msg);

      } else {
        logger.info(msg);
      }
    } else {
      if (debug) {
        LogUtil.logDebug(this.tag, msg);
      } else {
        LogUtil.logInfo(this.tag, msg);
      }
    }
  }

  public long getElapsedTime() {
    return System.currentTimeMillis() - startTime;
  }

  public long logElapsed(String stage) {
    long used = getElapsedTime();
    // A stage named "parse" after 42 ms logs "parse used:42ms".
    log(tag, stage + " used:" + Long.toString(used) + "ms");
    return used;
  }

  public void restart() {
    this.startTime = System.currentTimeMillis();
  }

}
