/*
 * Binds two Android services, a user-data service and a system-overlay service, by explicit
 * component name, and keeps the AIDL interface each one returns. Each bind goes through a
 * ServiceBinding that counts attempts and, while bindService returns false, retries every two
 * seconds on a main-looper handler. After the third failed attempt it reports the failure once
 * through the callback. Connection callbacks store the interface and call onServicesReady once
 * both bindings are connected; an unexpected disconnect clears the interface and schedules a
 * rebind 100 ms later. ensureConnected restarts binding for any service not connected, and cleanup
 * cancels pending work and unbinds.
 */
package co.lornevex.board.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import co.lornevex.overlayservice.ISystemOverlayService;
import co.lornevex.userdataservice.IUserDataService;

public class ServiceConnector {
    private static final String TAG = "BoardNativePlugin-ServiceConnector";
    /**
     * Also used by the persistent-failure warning to estimate elapsed time from the attempt count.
     */
    private static final long BIND_RETRY_DELAY_MS = 2000;
    private static final long REBIND_AFTER_DISCONNECT_DELAY_MS = 100;
    private static final int FAILURE_REPORT_ATTEMPTS = 3;
    /**
     * Warns on every 20th attempt, e.g. attempt 20 logs about 40 seconds (20 * 2000 / 1000).
     */
    private static final int TELEMETRY_LOG_INTERVAL = 20;

    /**
     * Application context set by initialize; every bind method returns early while it is null.
     */
    private Context context;
    private IUserDataService userDataService;
    private ISystemOverlayService overlayService;
    private ServiceReadyCallback serviceReadyCallback = null;
    /**
     * Retries and rebinds are posted here, so they run on the main thread, as the
     * ServiceConnection callbacks do.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Per-service connection and retry state.
    private final ServiceBinding userDataBinding = new ServiceBinding("UserDataService");
    private final ServiceBinding overlayBinding = new ServiceBinding("SystemOverlayService");

    /**
     * onServicesReady can fire more than once, for example when one service reconnects while the
     * other stays connected.
     */
    public interface ServiceReadyCallback {
        void onServicesReady();
        void onServiceBindingFailed(String serviceName);
    }

    /**
     * Holds retry and connection state for a single service binding.
     */
    private class ServiceBinding {
        final String serviceName;
        boolean connected = false;
        // Set once bindService has been called, even if it failed or the service disconnected
        // since, because each of these leaves a connection that only unbindService releases.
        boolean bound = false;
        /**
         * Counts attempts since the last reset or successful connection, starting at 1 on the
         * first attempt.
         */
        int bindAttempts = 0;
        /**
         * Keeps onServiceBindingFailed to one call per reset cycle while retries go on.
         */
        boolean failureReported = false;
        /**
         * Last retry posted, kept so cancelRetry can remove it from the handler.
         */
        Runnable retryRunnable = null;

        ServiceBinding(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * Attempts to bind the service. On failure, schedules a retry via the provided runnable.
         */
        void attemptBind(Intent intent, ServiceConnection conn, Runnable retryAction) {
            bindAttempts++;

            if (bindAttempts > 1 && bindAttempts % TELEMETRY_LOG_INTERVAL == 0) {
                Log.w(TAG, serviceName + " binding failing persistently - "
                        + bindAttempts + " attempts over ~"
                        + (bindAttempts * BIND_RETRY_DELAY_MS / 1000) + "s");
            }

            // BIND_AUTO_CREATE lets the system create the service if it is not running; a false
            // result means the bind did not start.
            boolean success = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            // Set whatever the result, so cleanup unbinds even after a failed attempt.
            bound = true;

            if (!success) {
                // Attempts 1 and 2 only retry; the third failure reports, and later failures keep
                // retrying without reporting again until reset clears the flag.
                if (!failureReported && bindAttempts >= FAILURE_REPORT_ATTEMPTS) {
                    failureReported = true;
                    Log.e(TAG, serviceName + " bind failed after " + bindAttempts
                            + " attempts - reporting failure but continuing to retry");
                    if (serviceReadyCallback != null) {
                        serviceReadyCallback.onServiceBindingFailed(serviceName);
                    }
                }

                // The retry action re-enters the bind method, which stops retrying once connected
                // is true.
                retryRunnable = retryAction;
                handler.postDelayed(retryRunnable, BIND_RETRY_DELAY_MS);
            }
        }

        void onConnected() {
            connected = true;
            // failureReported is left as it is; the disconnect path and ensureConnected clear it
            // through reset.
            bindAttempts = 0;
            cancelRetry();
        }

        void cancelRetry() {
            if (retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
        }

        /**
         * Lets a manual reconnect start from attempt 1 without an older scheduled retry also
         * running.
         */
        void cancelRetryAndReset() {
            cancelRetry();
            reset();
        }

        void reset() {
            bindAttempts = 0;
            failureReported = false;
        }
    }

    private final ServiceConnection userDataConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            userDataService = IUserDataService.Stub.asInterface(service);
            userDataBinding.onConnected();
            checkBothServicesReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userDataService = null;
            // bound stays true, so cleanup still unbinds this connection.
            userDataBinding.connected = false;
            Log.w(TAG, "UserDataService disconnected unexpectedly");
            if (context != null) {
                // Reset before rebinding so failure reporting starts over; if the service has
                // reconnected by then, the connected guard makes the rebind a no-op.
                handler.postDelayed(() -> {
                    userDataBinding.reset();
                    bindUserDataService();
                }, REBIND_AFTER_DISCONNECT_DELAY_MS);
            }
        }
    };

    private final ServiceConnection overlayConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            overlayService = ISystemOverlayService.Stub.asInterface(service);
            overlayBinding.onConnected();
            checkBothServicesReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            overlayService = null;
            overlayBinding.connected = false;
            Log.w(TAG, "SystemOverlayService disconnected unexpectedly");
            if (context != null) {
                handler.postDelayed(() -> {
                    overlayBinding.reset();
                    bindSystemOverlayService();
                }, REBIND_AFTER_DISCONNECT_DELAY_MS);
            }
        }
    };

    public void setServiceReadyCallback(ServiceReadyCallback callback) {
        this.serviceReadyCallback = callback;
    }

    public void initialize(Context context) {
        // The application context keeps the bindings from depending on the caller's component
        // lifecycle.
        this.context = context.getApplicationContext();
        connectServices();
    }

    private void connectServices() {
        if (context == null) {
            return;
        }

        // Clears attempt counts and failure flags so a repeated initialize reports failures again.
        userDataBinding.reset();
        overlayBinding.reset();

        bindUserDataService();
        bindSystemOverlayService();
    }

    private void bindUserDataService() {
        // The connected check also ends a chain of scheduled retries once a connection arrives.
        if (context == null || userDataBinding.connected) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("co.lornevex.userdataservice",
                          "co.lornevex.userdataservice.UserDataService");

        // Passing this method as the retry means each retry rebuilds the intent and rechecks the
        // guard.
        userDataBinding.attemptBind(intent, userDataConnection,
                () -> bindUserDataService());
    }

    private void bindSystemOverlayService() {
        if (context == null || overlayBinding.connected) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("co.lornevex.systemoverlayservice",
                          "co.lornevex.systemoverlayservice.SystemOverlayService");

        overlayBinding.attemptBind(intent, overlayConnection,
                () -> bindSystemOverlayService());
    }

    public IUserDataService getUserDataService() {
        return userDataService;
    }

    public ISystemOverlayService getOverlayService() {
        return overlayService;
    }

    public boolean isUserDataConnected() {
        // Requires both the flag and the interface, since disconnect and cleanup each clear them.
        return userDataBinding.connected && userDataService != null;
    }

    public boolean isOverlayConnected() {
        return overlayBinding.connected && overlayService != null;
    }

    public void ensureConnected() {
        if (context == null) {
            Log.w(TAG, "Cannot ensure connection - context is null");
            return;
        }

        // The attempt count restarts, so failure is reported again after three new failed
        // attempts.
        if (!isUserDataConnected()) {
            userDataBinding.cancelRetryAndReset();
            Log.w(TAG, "UserDataService not connected - initiating reconnect");
            bindUserDataService();
        }

        if (!isOverlayConnected()) {
            overlayBinding.cancelRetryAndReset();
            Log.w(TAG, "SystemOverlayService not connected - initiating reconnect");
            bindSystemOverlayService();
        }
    }

    public void cleanup() {
        // context is not cleared here, so ensureConnected can bind again after cleanup.
        userDataBinding.cancelRetry();
        overlayBinding.cancelRetry();
        // Also drops a rebind still pending after an unexpected disconnect.
        handler.removeCallbacksAndMessages(null);

        if (context != null) {
            // Unbinds every service that a bind was asked for, whether or not it is connected.
            if (userDataBinding.bound) {
                try {
                    // An unbind error is logged and the flags are still cleared, so a second
                    // cleanup skips this service.
                    context.unbindService(userDataConnection);
                } catch (Exception e) {
                    Log.w(TAG, "Error unbinding UserDataService", e);
                }
                userDataBinding.connected = false;
                userDataBinding.bound = false;
            }
            if (overlayBinding.bound) {
                try {
                    context.unbindService(overlayConnection);
                } catch (Exception e) {
                    Log.w(TAG, "Error unbinding SystemOverlayService", e);
                }
                overlayBinding.connected = false;
                overlayBinding.bound = false;
            }
        }

        // With the interfaces null, both isConnected methods return false until a new connection
        // arrives.
        userDataService = null;
        overlayService = null;
    }

    private void checkBothServicesReady() {
        // Checked on every connection event, so whichever service connects second triggers the
        // callback.
        if (userDataBinding.connected && overlayBinding.connected) {
            if (serviceReadyCallback != null) {
                serviceReadyCallback.onServicesReady();
            }
        }
    }
}
