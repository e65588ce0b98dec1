/*
 * AppCompatActivity base with the same lifecycle logging and StatUtil reporting as BaseActivity,
 * plus a swipe-to-close gesture. Each touch event is first offered to a SwipeBackHelper, then
 * dispatched normally, and the helper's completion callback finishes the activity.
 */
package net.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAppCompatActivity extends AppCompatActivity {
  private final String simpleName;
  private final Logger logger;
  /**
   * Null until onCreate builds it; dispatchTouchEvent and setSwipeEnabled both dereference it, so
   * they depend on onCreate having run.
   */
  SwipeBackHelper swipeHelper;

  public BaseAppCompatActivity() {
    super();
    this.simpleName = this.getClass().getSimpleName();
    this.logger = LoggerFactory.getLogger(this.simpleName);
  }

  public boolean dispatchTouchEvent(MotionEvent ev) {
    swipeHelper.onTouchEvent(ev); // 用来检测滑动关闭
    // The helper's result is ignored, so normal dispatch always follows and the views below still
    // receive the touch.
    return super.dispatchTouchEvent(ev);
  }

  // just disable the gesture, not disable the whole touch
  public void setSwipeEnabled(boolean enabled) {
    swipeHelper.setEnabled(enabled);
  }

  // as in BaseActivity: a hook for subclasses
  public void onVisibilityChanged(boolean visible) {
  }

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.logger.info("onCreate");

    StatUtil.reportContextInit((Context)this);
    // Built after the StatUtil call; the Runnable is what the helper runs to close the screen,
    // here by calling finish().
    swipeHelper = new SwipeBackHelper(this, null, new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  protected void onDestroy() {
    super.onDestroy();
    this.logger.info("onDestroy");
  }

  protected void onPause() {
    super.onPause();
    this.logger.info("onPause");

  }

  protected void onRestart() {
    super.onRestart();
    this.logger.info("onRestart");
  }

  protected void onResume() {
    super.onResume();
    this.logger.info("onResume");
    StatUtil.reportContext((Context) this);
  }

  protected void onStart() {
    super.onStart();
    this.logger.info("onStart");
    StatUtil.reportActivityInit(this);
  }

  protected void onStop() {
    super.onStop();
    this.logger.info("onStop");
    StatUtil.reportActivity(this);
  }
}
