package net.selvarel;

import android.app.Application;

/** Parent of the app's Application (MainApp); everything it needs comes from Application. */
public class BaseApplication extends Application {
}
