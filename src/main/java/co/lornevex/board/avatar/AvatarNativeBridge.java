/*
 * Static entry points that native code calls to fetch an avatar. Each request is forwarded to the
 * shared avatar manager, and the outcome goes back through one of two native callbacks keyed by an
 * opaque pointer. initialize must run first to fetch the manager from the plugin; until that
 * works, every load is answered at once with error code -1.
 */
package co.lornevex.board.avatar;

import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;

import java.util.concurrent.CompletableFuture;

public class AvatarNativeBridge {
    private static final String TAG = "BoardNativePlugin-AvatarNativeBridge";
    private static AvatarManager avatarManager = null;

    public static void initialize() {
        try {
            avatarManager = BoardNativePlugin.getAvatarManager();
            if (avatarManager == null) {
                Log.e(TAG, "AvatarManager not available");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize AvatarNativeBridge", e);
            return;
        }
    }

    /**
     * callbackPointer is handed back unchanged to the native callback once the future completes.
     */
    public static void loadAvatarPNG(int avatarID, long callbackPointer) {
        if (avatarManager == null) {
            String msg = "AvatarManager not initialized";
            Log.e(TAG, msg);
            AvatarNativeBridge.nativeAvatarLoadError(callbackPointer, -1, msg);
            return;
        }

        CompletableFuture<byte[]> future = new CompletableFuture<>();
        // Any exception, including the manager's not-found case, maps to -1; -2 covers only a
        // successful completion with null bytes.
        future.whenComplete((result, error) -> {
            if (error != null) {
                Log.e(TAG, "Avatar load failed", error);
                AvatarNativeBridge.nativeAvatarLoadError(callbackPointer, -1, error.getMessage());
            } else if (result == null) {
                AvatarNativeBridge.nativeAvatarLoadError(callbackPointer, -2, "Avatar not found");
            } else {
                AvatarNativeBridge.nativeAvatarLoadSuccess(callbackPointer, result);
            }
        });

        // If the manager completes the future synchronously, the handler above runs on this thread
        // before this call returns.
        avatarManager.loadAvatarPNG(avatarID, future);
    }

    private static native void nativeAvatarLoadSuccess(long pointer, byte[] bytes);
    private static native void nativeAvatarLoadError(long pointer, int errorCode, String errorMessage);
}
