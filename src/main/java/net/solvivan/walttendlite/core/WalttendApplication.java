/*
 * Application subclass whose onCreate adds nothing to the framework default.
 */
package net.solvivan.walttendlite.core;

import android.app.Application;

public class WalttendApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
