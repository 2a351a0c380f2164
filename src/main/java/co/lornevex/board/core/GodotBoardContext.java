/*
 * Gives BoardNativePlugin the current Activity, held only weakly so it can be garbage-collected,
 * and its application Context, and registers the plugin's lifecycle callbacks on the Application;
 * setActivity must run first.
 */
package co.lornevex.board.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * BoardContext implementation for Godot
 */
public class GodotBoardContext implements BoardContext {
    private WeakReference<Activity> activityRef;
    private Context applicationContext;

    /**
     * Set the current Activity
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.applicationContext = activity.getApplicationContext();
    }

    @Override
    public Activity getCurrentActivity() {
        // Null before setActivity() or once the Activity has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void registerLifecycleCallbacks(BoardNativePlugin callbacks) {
        // Until setActivity() runs, applicationContext is null, so no callbacks are registered.
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
