/*
 * Fetches an avatar image from the user data service over a binder call and delivers its bytes
 * through a caller-supplied future. The service is looked up from the connector on each request.
 * The service's callback either hands back a file descriptor, which is drained fully into memory,
 * or reports an error code. A missing service, a null descriptor, a read error, a reported error
 * or a remote exception each completes the future exceptionally.
 */
package co.lornevex.board.avatar;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import co.lornevex.board.core.ServiceConnector;
import co.lornevex.userdataservice.IAvatarCallback;
import co.lornevex.userdataservice.IUserDataService;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;

public class AvatarManager {
    private static final String TAG = "BoardNativePlugin-AvatarManager";
    private final ServiceConnector serviceConnector;

    public AvatarManager(ServiceConnector serviceConnector) {
        this.serviceConnector = serviceConnector;
    }

    /**
     * Returns at once. The future is completed later from the callback, or before returning if the
     * service is missing or the call throws.
     */
    public void loadAvatarPNG(int avatarId, CompletableFuture<byte[]> result) {
        final IUserDataService service = serviceConnector.getUserDataService();
        if (service == null) {
            result.completeExceptionally(new IllegalStateException("UserDataService not available"));
            return;
        }

        try {
            service.loadAvatarPng(avatarId, new IAvatarCallback.Stub() {
                @Override
                public void onSuccess(ParcelFileDescriptor avatarFd) {
                    // A success callback without a descriptor is treated as a missing avatar, so
                    // the future still fails rather than completing with empty bytes.
                    if (avatarFd == null) {
                        Log.w(TAG, String.format("No avatar found for ID: %d", avatarId));
                        result.completeExceptionally(new IllegalStateException(String.format("Avatar %d not found", avatarId)));
                        return;
                    }

                    // The stream closes the descriptor when the read ends, whether or not it fails.
                    try (ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(avatarFd)) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        // Reads at most 16384 bytes per pass until read returns -1; a 40000-byte
                        // image could arrive as 16384, 16384 and 7232 bytes, then -1.
                        byte[] data = new byte[16384];
                        int nRead;
                        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                            buffer.write(data, 0, nRead);
                        }

                        byte[] avatarData = buffer.toByteArray();
                        result.complete(avatarData);
                    } catch (Exception e) {
                        Log.e(TAG, String.format("Failed to read avatar %d data", avatarId), e);
                        result.completeExceptionally(e);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    Log.e(TAG, String.format("Failed to load avatar %d: code=%d, message=%s", avatarId, errorCode, errorMessage));
                    result.completeExceptionally(new RuntimeException(String.format("Avatar load error (code %d): %s", errorCode, errorMessage)));
                }
            });
        } catch (RemoteException e) {
            // Raised when the binder call itself fails; the future fails with this same exception.
            Log.e(TAG, String.format("RemoteException loading avatar %d", avatarId), e);
            result.completeExceptionally(e);
        }
    }
}
