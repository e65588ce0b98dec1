/*
 * FragmentActivity base that logs every lifecycle callback under a logger named after the concrete
 * subclass. It also reports to StatUtil at four points: reportContextInit in onCreate,
 * reportActivityInit in onStart, reportContext in onResume and reportActivity in onStop. Each
 * report comes after the super call, so the framework step has finished first. Touch events go
 * straight to the framework, and onVisibilityChanged is an empty hook.
 */
package net.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseActivity extends FragmentActivity {

    private final Logger logger;
    private final String simpleName;

    public BaseActivity() {
        // getClass() yields the runtime class, so a subclass named PhotoActivity logs under
        // "PhotoActivity" rather than "BaseActivity".
        this.simpleName = this.getClass().getSimpleName();
        this.logger = LoggerFactory.getLogger(this.simpleName);
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public boolean dispatchTouch(MotionEvent motionEvent, boolean handled) {
        return super.dispatchTouchEvent(motionEvent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.logger.info("onCreate");

        StatUtil.reportContextInit((Context)this);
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
