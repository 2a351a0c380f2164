/*
 * Stand-in for the device's system overlay service
 * (co.lornevex.systemoverlayservice/.SystemOverlayService), the system UI that can't be had here.
 * It implements ISystemOverlayService: it remembers the buttons shown per token, keeps the open
 * player selector or the pause screen's context with their callbacks, and records the request to
 * end the app. Its plain methods let the code that drives it act as the user, and they answer
 * through the kept callback. While a selector or the pause screen is open it broadcasts
 * co.lornevex.action.OVERLAY_VISIBILITY_CHANGED with visible true, and visible false once it closes.
 */
package co.lornevex.systemoverlayservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import co.lornevex.overlayservice.IPauseResultCallback;
import co.lornevex.overlayservice.IPlayerSelectorCallback;
import co.lornevex.overlayservice.IPlayerSelectorResultCallback;
import co.lornevex.overlayservice.ISystemOverlayService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemOverlayService extends ISystemOverlayService.Stub {
    public static final String ACTION_OVERLAY_VISIBILITY = "co.lornevex.action.OVERLAY_VISIBILITY_CHANGED";

    private final Context context;
    private int apiVersion = 2;
    private final Set<IBinder> systemMenuShown = new HashSet<>();
    private final Set<IBinder> profileSwitcherShown = new HashSet<>();

    private IPlayerSelectorCallback selectorCallback;
    private IPlayerSelectorResultCallback selectorV2Callback;
    private List<String> selectorPlayers;
    private Bundle selectorV2Config;
    private String selectorCurrentPlayerId;

    private Bundle pauseContext;
    private IPauseResultCallback pauseCallback;
    private boolean pauseScreenOpen;
    private boolean terminateRequested;

    public SystemOverlayService(Context context) {
        this.context = context;
    }

    /** The API version this overlay reports; V2 selectors need 2 or more. */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public int getApiVersion() {
        return apiVersion;
    }

    // ---------- Buttons ----------

    @Override
    public synchronized void showSystemMenuButton(IBinder token) {
        systemMenuShown.add(token);
    }

    @Override
    public synchronized void hideSystemMenuButton(IBinder token) {
        systemMenuShown.remove(token);
    }

    @Override
    public synchronized void showProfileSwitcherButton(IBinder token) {
        profileSwitcherShown.add(token);
    }

    @Override
    public synchronized void hideProfileSwitcherButton(IBinder token) {
        profileSwitcherShown.remove(token);
    }

    public synchronized boolean isSystemMenuButtonShown(IBinder token) {
        return systemMenuShown.contains(token);
    }

    public synchronized boolean isProfileSwitcherButtonShown(IBinder token) {
        return profileSwitcherShown.contains(token);
    }

    // ---------- Player selector ----------

    @Override
    public void showPlayerSelectorAdd(String title, String backgroundTintColorHex, String fontColorStyle,
                                      List<String> availablePlayers, IPlayerSelectorCallback callback) {
        openSelector(callback, null, availablePlayers, null, null);
    }

    @Override
    public void showPlayerSelectorReplace(String title, String backgroundTintColorHex, String fontColorStyle,
                                          String currentPlayerId, String currentPlayerName, int currentPlayerAvatar,
                                          List<String> availablePlayers, int activeProfilePlayerCount,
                                          IPlayerSelectorCallback callback) {
        openSelector(callback, null, availablePlayers, null, currentPlayerId);
    }

    @Override
    public void showPlayerSelectorV2(Bundle config, IPlayerSelectorResultCallback callback) {
        openSelector(null, callback, null, config, config.getString("currentPlayerId"));
    }

    private void openSelector(IPlayerSelectorCallback v1, IPlayerSelectorResultCallback v2, List<String> players,
                              Bundle config, String currentPlayerId) {
        synchronized (this) {
            selectorCallback = v1;
            selectorV2Callback = v2;
            selectorPlayers = players;
            selectorV2Config = config;
            selectorCurrentPlayerId = currentPlayerId;
        }
        broadcastVisibility(true, "player_selector");
    }

    public synchronized boolean isSelectorOpen() {
        return selectorCallback != null || selectorV2Callback != null;
    }

    /** The profiles the open selector offers. */
    public synchronized List<String> getSelectorPlayers() {
        return selectorV2Config != null
                ? List.of(selectorV2Config.getStringArray("availablePlayers")) : selectorPlayers;
    }

    /** The open V2 selector's configuration, or null when a V1 selector or none is open. */
    public synchronized Bundle getSelectorV2Config() {
        return selectorV2Config;
    }

    /** The player the open selector replaces, or null when it adds one. */
    public synchronized String getSelectorCurrentPlayerId() {
        return selectorCurrentPlayerId;
    }

    /** The user picks one of the offered profiles. */
    public void pickProfile(String profileId) throws RemoteException {
        answerSelection(profileId, 0, null);
    }

    /** The user picks a new guest. */
    public void pickGuest() throws RemoteException {
        answerSelection("GUEST", 1, null);
    }

    /** The user picks an AI player of the given type with the given avatar (V2 selector only). */
    public void pickAi(int aiTypeIndex, int avatarId) throws RemoteException {
        Bundle ai = new Bundle();
        ai.putInt("aiTypeIndex", aiTypeIndex);
        ai.putInt("aiAvatarId", avatarId);
        answerSelection(null, 2, ai);
    }

    private void answerSelection(String playerId, int playerType, Bundle ai) throws RemoteException {
        IPlayerSelectorCallback v1 = selectorCallback;
        IPlayerSelectorResultCallback v2 = selectorV2Callback;
        if (v1 != null && ai != null) {
            throw new IllegalStateException("The V1 selector offers no AI players");
        }
        closeSelector();
        if (v2 != null) {
            Bundle result = ai != null ? ai : new Bundle();
            result.putString("action", "SELECTED");
            result.putString("playerId", playerId);
            result.putInt("playerType", playerType);
            v2.onResult(result);
        } else {
            v1.onPlayerSelected(playerId);
        }
    }

    /** The user removes the player with this player id. */
    public void removePlayer(String playerId) throws RemoteException {
        IPlayerSelectorCallback v1 = selectorCallback;
        IPlayerSelectorResultCallback v2 = selectorV2Callback;
        closeSelector();
        if (v2 != null) {
            Bundle result = new Bundle();
            result.putString("action", "REMOVED");
            result.putString("playerId", playerId);
            v2.onResult(result);
        } else {
            v1.onPlayerRemoved(playerId);
        }
    }

    /** The user closes the selector without a choice. */
    public void dismissSelector() throws RemoteException {
        IPlayerSelectorCallback v1 = selectorCallback;
        IPlayerSelectorResultCallback v2 = selectorV2Callback;
        closeSelector();
        if (v2 != null) {
            Bundle result = new Bundle();
            result.putString("action", "DISMISSED");
            v2.onResult(result);
        } else {
            v1.onSelectionDismissed();
        }
    }

    private void closeSelector() {
        synchronized (this) {
            if (!isSelectorOpen()) {
                throw new IllegalStateException("No player selector is open");
            }
            selectorCallback = null;
            selectorV2Callback = null;
            selectorPlayers = null;
            selectorV2Config = null;
            selectorCurrentPlayerId = null;
        }
        broadcastVisibility(false, "player_selector");
    }

    // ---------- Pause screen ----------

    @Override
    public synchronized void setPauseContext(Bundle newContext, IPauseResultCallback callback) {
        pauseContext = newContext;
        pauseCallback = callback;
    }

    @Override
    public synchronized void clearPauseContext() {
        pauseContext = null;
        pauseCallback = null;
    }

    public synchronized Bundle getPauseContext() {
        return pauseContext;
    }

    /** The user presses the system menu button, which opens the pause screen. */
    public void openPauseScreen() {
        synchronized (this) {
            if (pauseContext == null) {
                throw new IllegalStateException("No pause context is set");
            }
            pauseScreenOpen = true;
        }
        broadcastVisibility(true, "pause_screen");
    }

    /**
     * The user chooses an action on the open pause screen, with the custom button's id for a
     * custom action and the audio tracks' values as the user left them.
     */
    public void choosePauseAction(String actionType, String customButtonId, String[] audioTrackIds,
                                  String[] audioTrackNames, int[] audioTrackValues) throws RemoteException {
        IPauseResultCallback callback = closePauseScreen();
        Bundle result = new Bundle();
        result.putString("actionType", actionType);
        result.putString("customButtonId", customButtonId);
        result.putStringArray("audioTrackIds", audioTrackIds);
        result.putStringArray("audioTrackNames", audioTrackNames);
        result.putIntArray("audioTrackValues", audioTrackValues);
        callback.onResult(result);
    }

    /** The user closes the pause screen without an action. */
    public void dismissPauseScreen() throws RemoteException {
        closePauseScreen().onDismissed();
    }

    private IPauseResultCallback closePauseScreen() {
        IPauseResultCallback callback;
        synchronized (this) {
            if (!pauseScreenOpen) {
                throw new IllegalStateException("The pause screen is not open");
            }
            pauseScreenOpen = false;
            callback = pauseCallback;
        }
        broadcastVisibility(false, "pause_screen");
        return callback;
    }

    // ---------- App ----------

    @Override
    public synchronized void terminateApp() {
        terminateRequested = true;
    }

    public synchronized boolean isTerminateRequested() {
        return terminateRequested;
    }

    private void broadcastVisibility(boolean visible, String overlayType) {
        context.sendBroadcast(new Intent(ACTION_OVERLAY_VISIBILITY)
                .putExtra("visible", visible)
                .putExtra("overlay_type", overlayType));
    }
}
