/*
 * Gives the plugin its application context, current activity and lifecycle-callback registration.
 */
package co.lornevex.board.core;

import android.app.Activity;
import android.content.Context;

public interface BoardContext {
    Context getApplicationContext();
    Activity getCurrentActivity();
    void registerLifecycleCallbacks(BoardNativePlugin plugin);
}
