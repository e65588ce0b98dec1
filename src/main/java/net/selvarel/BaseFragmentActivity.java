/*
 * FragmentActivity counterpart of BaseAppCompatActivity. It logs each lifecycle step under the
 * subclass name and reports to StatUtil at create, start, resume and stop. Every touch event goes
 * to a SwipeBackHelper that finishes the activity when its gesture completes. It has no
 * setSwipeEnabled or onVisibilityChanged.
 */
package net.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseFragmentActivity extends FragmentActivity {

  private final String simpleName = getClass().getSimpleName();
  /**
   * Field initializers run top to bottom, so simpleName is set before this line reads it; moving
   * logger above it would pass null.
   */
  private final Logger logger = LoggerFactory.getLogger(simpleName);
  SwipeBackHelper swipeHelper;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // swipeHelper is assigned in onCreate, so touches must not arrive before that.
    swipeHelper.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    logger.info("onCreate");

    StatUtil.reportContextInit((Context) this);
    swipeHelper = new SwipeBackHelper(this, null, new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    logger.info("onDestroy");
  }

  @Override
  protected void onPause() {
    super.onPause();
    logger.info("onPause");
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    logger.info("onRestart");
  }

  @Override
  protected void onResume() {
    super.onResume();
    logger.info("onResume");
    StatUtil.reportContext((Context) this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    logger.info("onStart");
    StatUtil.reportActivityInit(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    logger.info("onStop");
    StatUtil.reportActivity(this);
  }
}
