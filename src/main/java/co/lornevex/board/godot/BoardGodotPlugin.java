/*
 * Exposes the Board SDK to Godot scripts as callable methods covering players and sessions, save
 * games, avatars, the pause menu, touch contacts and app termination. Synchronous queries read
 * straight from the managers held by BoardNativePlugin and fall back to empty or zero values when
 * a manager is missing. Asynchronous calls take a fresh id from requestIdCounter, hand a
 * CompletableFuture to a manager, and emit a success or failure signal carrying that id when the
 * future completes. onMainCreate must run first because it gives the Activity-bearing boardContext
 * to BoardNativePlugin. Touch contacts reach scripts either by polling get_current_contacts or
 * through on_contacts, which fires only while subscribe_touch has registered touchWriter.
 */
package co.lornevex.board.godot;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import co.lornevex.board.avatar.AvatarManager;
import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.core.GodotBoardContext;
import co.lornevex.board.pausescreen.PauseResultCallbackImpl;
import co.lornevex.board.save.BoardSaveGameManager;
import co.lornevex.board.session.SessionManager;
import co.lornevex.board.session.SessionManagerBridge;
import co.lornevex.board.storage.BoardStorageNativeBridge;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.touch.tracking.TrackerParameters;
import co.lornevex.board.util.BoardPlayer;
import co.lornevex.board.util.BoardPlayerType;
import co.lornevex.userdataservice.SaveGameMetadata;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Godot plugin exposing the Board SDK through {@link UsedByGodot}-annotated methods.
 *
 * Async APIs follow a "pull-completion" pattern: each method returns an
 * {@code int requestId} synchronously; when the operation completes, a
 * Godot signal fires with {@code (request_id, ...)} carrying results.
 */
public class BoardGodotPlugin extends GodotPlugin {

    private static final String TAG = "BoardGodotPlugin";

    /**
     * Name returned by getPluginName; Godot scripts look up this plugin's singleton by this
     * string, so changing it breaks every script lookup.
     */
    private static final String PLUGIN_NAME = "BoardSDK";

    /** Owned board context. */
    private final GodotBoardContext boardContext = new GodotBoardContext();

    /** Monotonic request id source. */
    private final AtomicInteger requestIdCounter = new AtomicInteger(0);

    /** Touch tracker writer registered with RawDataGlyphDetector. */
    private final GodotContactEventWriter touchWriter = new GodotContactEventWriter(this);

    /**
     * Tracks whether touchWriter is registered with RawDataGlyphDetector, so subscribe and
     * unsubscribe stay idempotent and onMainDestroy removes the writer only when it was added.
     */
    private boolean touchSubscribed = false;

    public BoardGodotPlugin(Godot godot) {
        super(godot);

        // Wire SessionManager callbacks once per plugin instance.
        SessionManagerBridge.setPlayerSelectorListener((reqId, success) -> {
            // The reqId here is the one present_add_player_selector or
            // present_replace_player_selector passed to the session manager, so scripts match
            // completion to their request; any unsuccessful result is reported with the reason
            // "dismissed".
            if (success) {
                emitSignal("player_selector_completed", reqId);
            } else {
                emitSignal("player_selector_failed", reqId, "dismissed");
            }
        });
        // players_changed has no arguments, matching its SignalInfo declaration, so scripts must
        // re-query get_players to see the new list.
        SessionManagerBridge.setPlayersChangedListener(() -> emitSignal("players_changed"));
        // Pause results arrive through this listener and are turned into the pause_result_received
        // signal; poll_pause_result remains available for scripts that prefer polling.
        PauseResultCallbackImpl.setListener(this::emitPauseResult);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // Every name passed to emitSignal in this class must be declared here with matching
        // argument types, or Godot rejects the emission.
        Set<SignalInfo> s = new HashSet<>();
        // Touch tracker.
        s.add(new SignalInfo("on_contacts", Object[].class));
        // Save/load.
        s.add(new SignalInfo("save_created", Integer.class, Dictionary.class));
        // byte[] arguments arrive in GDScript as PackedByteArray; load paths substitute an empty
        // array for null so this type always holds.
        s.add(new SignalInfo("save_loaded", Integer.class, byte[].class));
        s.add(new SignalInfo("save_listed", Integer.class, Object[].class));
        s.add(new SignalInfo("save_updated", Integer.class));
        s.add(new SignalInfo("save_players_removed", Integer.class));
        s.add(new SignalInfo("save_active_profile_removed", Integer.class));
        s.add(new SignalInfo("save_cover_image_loaded", Integer.class, byte[].class));
        s.add(new SignalInfo("save_failed", Integer.class, String.class));
        // Avatar.
        s.add(new SignalInfo("avatar_loaded", Integer.class, byte[].class));
        s.add(new SignalInfo("avatar_failed", Integer.class, String.class));
        // Player selector.
        s.add(new SignalInfo("player_selector_completed", Integer.class));
        s.add(new SignalInfo("player_selector_failed", Integer.class, String.class));
        s.add(new SignalInfo("players_changed"));
        // Pause result.
        s.add(new SignalInfo("pause_result_received", String.class, String.class, Object[].class));
        // Returned read-only so the set Godot registers cannot be changed afterwards.
        return Collections.unmodifiableSet(s);
    }

    /**
     * Called by Godot when the plugin attaches. Turns on system-touch
     * swallowing and hands the Activity to the shared {@link BoardNativePlugin}
     * through the board context.
     */
    @Override
    public View onMainCreate(Activity activity) {
        // System touch events are swallowed so raw touches go through the SDK instead; per the
        // log, fingers are re-injected on the script side.
        BoardNativePlugin.setSwallowSystemTouches(true);
        boardContext.setActivity(activity);
        // The Activity is set on the context before the context is handed over, so
        // BoardNativePlugin never sees a context without an Activity.
        BoardNativePlugin.setBoardContext(boardContext);
        Log.i(TAG, "BoardSDK Godot plugin created (boardContext set, system touches swallowed; " +
            "fingers re-injected by board_ui_input.gd)");
        // Returning null adds no view of the plugin's own to Godot's layout.
        return null;
    }

    @Override
    public void onMainDestroy() {
        super.onMainDestroy();
        // Detaches the writer on destroy so the detector stops calling fireContactsSignal on a
        // plugin whose Godot side is gone.
        if (touchSubscribed) {
            RawDataGlyphDetector.removeContactEventWriter(touchWriter);
            touchSubscribed = false;
        }
    }

    // -----------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------

    /** Initialize the SDK with an app id. */
    @UsedByGodot
    public void initialize(String appId) {
        // A null or empty id only logs; setAppId and initialize are skipped, so services stay
        // uninitialized.
        if (appId == null || appId.isEmpty()) {
            Log.e(TAG, "initialize() called with empty appId");
            return;
        }
        // The app id is set before initialize because initialization and later storage lookups
        // read it from BoardNativePlugin.
        BoardNativePlugin.setAppId(appId);
        BoardNativePlugin.initialize();
    }

    /** Returns whether the SDK services are ready. */
    @UsedByGodot
    public boolean are_services_ready() {
        return BoardNativePlugin.areServicesReady();
    }

    // -----------------------------------------------------------------
    // Session / player state queries (sync)
    // -----------------------------------------------------------------

    @UsedByGodot
    public Object[] get_players() {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        // Without a session manager an empty array is returned rather than null, so scripts can
        // iterate the result unconditionally.
        if (sm == null) return new Object[0];
        BoardPlayer[] players = sm.getPlayers();
        Object[] out = new Object[players.length];
        for (int i = 0; i < players.length; i++) {
            out[i] = playerToDictionary(players[i]);
        }
        return out;
    }

    @UsedByGodot
    public int get_player_count() {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        // Missing manager reads as zero players; is_session_ready and reset_players likewise
        // report false.
        return sm != null ? sm.getPlayerCount() : 0;
    }

    @UsedByGodot
    public boolean is_session_ready() {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        return sm != null && sm.isReady();
    }

    @UsedByGodot
    public boolean reset_players() {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        return sm != null && sm.resetPlayers();
    }

    @UsedByGodot
    public Dictionary get_active_profile() {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        // An empty Dictionary means no active profile, both when the manager is missing and when
        // it has no active profile.
        if (sm == null) return new Dictionary();
        BoardPlayer a = sm.getActiveProfile();
        return a != null ? playerToDictionary(a) : new Dictionary();
    }

    @UsedByGodot
    public void show_profile_switcher() {
        BoardNativePlugin.showProfileSwitcherButton();
    }

    @UsedByGodot
    public void hide_profile_switcher() {
        BoardNativePlugin.hideProfileSwitcherButton();
    }

    @UsedByGodot
    public int present_add_player_selector(int[] aiTypeIndices) {
        // The id is allocated before any check so every path, including immediate failure, returns
        // an id that matches the emitted signal.
        int requestId = requestIdCounter.incrementAndGet();
        SessionManager sm = BoardNativePlugin.getSessionManager();
        if (sm == null) {
            emitSignal("player_selector_failed", requestId, "SessionManager not available");
            return requestId;
        }
        // A false return means the selector never appeared and fails at once; a successful
        // selection is reported later by the listener wired in the constructor.
        boolean ok = sm.presentPlayerSelectorAdd(requestId, emptyToNull(aiTypeIndices));
        if (!ok) emitSignal("player_selector_failed", requestId, "Failed to show player selector");
        return requestId;
    }

    @UsedByGodot
    public int present_replace_player_selector(int sessionId, int[] aiTypeIndices) {
        int requestId = requestIdCounter.incrementAndGet();
        SessionManager sm = BoardNativePlugin.getSessionManager();
        if (sm == null) {
            emitSignal("player_selector_failed", requestId, "SessionManager not available");
            return requestId;
        }
        // Unlike the add variant, this targets the player with the given sessionId for
        // replacement.
        boolean ok = sm.presentPlayerSelectorReplace(sessionId, requestId, emptyToNull(aiTypeIndices));
        if (!ok) emitSignal("player_selector_failed", requestId, "Failed to show replace selector");
        return requestId;
    }

    /**
     * Null and empty both become null, so an empty Godot array such as [] is passed on as null,
     * not as a zero-length array.
     */
    private static int[] emptyToNull(int[] a) {
        return (a == null || a.length == 0) ? null : a;
    }

    @UsedByGodot
    public void set_ai_player_types(String[] names, String[] descriptions) {
        SessionManager sm = BoardNativePlugin.getSessionManager();
        if (sm == null) return;
        // Names and descriptions are passed as parallel arrays unchanged; any pairing or length
        // check is left to the session manager.
        sm.setAIPlayerTypes(names, descriptions);
    }

    // -----------------------------------------------------------------
    // Save game
    // -----------------------------------------------------------------

    @UsedByGodot
    public int create_save(String description, byte[] saveData, long playedTimeSeconds,
                           String gameVersion, byte[] thumbnail) {
        // incrementAndGet makes the first id 1 and gives concurrent callers distinct ids; past
        // Integer.MAX_VALUE it wraps to negative values.
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<SaveGameMetadata> fut = new CompletableFuture<>();
        // The manager takes saveData before description and thumbnail, a different order from this
        // method's parameters, so both orders must be kept in step when editing.
        mgr.createSaveGame(saveData, description, thumbnail, playedTimeSeconds, gameVersion, fut);
        // whenComplete runs on the thread that completes the future, or immediately on this thread
        // if the future is already done, so the signal may fire before rid is returned.
        fut.whenComplete((meta, err) -> {
            if (err != null) {
                emitSignal("save_failed", rid, err.getMessage());
            } else {
                emitSignal("save_created", rid, saveMetadataToDictionary(meta));
            }
        });
        return rid;
    }

    @UsedByGodot
    public int load_save(String saveId) {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<byte[]> fut = new CompletableFuture<>();
        mgr.loadSaveGame(saveId, fut);
        fut.whenComplete((data, err) -> {
            if (err != null) {
                emitSignal("save_failed", rid, err.getMessage());
            } else {
                // A null payload becomes an empty array so save_loaded always carries a byte[].
                emitSignal("save_loaded", rid, data != null ? data : new byte[0]);
            }
        });
        return rid;
    }

    @UsedByGodot
    public int list_saves() {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<BoardSaveGameManager.SaveGameResult> fut = new CompletableFuture<>();
        mgr.getSaveGames(fut);
        fut.whenComplete((res, err) -> {
            if (err != null) {
                emitSignal("save_failed", rid, err.getMessage());
                return;
            }
            // A null result or null saves list yields an empty array, so save_listed fires with []
            // rather than failing.
            SaveGameMetadata[] saves = (res != null && res.saves != null) ? res.saves : new SaveGameMetadata[0];
            Object[] arr = new Object[saves.length];
            for (int i = 0; i < saves.length; i++) arr[i] = saveMetadataToDictionary(saves[i]);
            emitSignal("save_listed", rid, arr);
        });
        return rid;
    }

    @UsedByGodot
    public int update_save(String saveId, String description, byte[] saveData,
                           long playedTimeSeconds, String gameVersion, byte[] coverImage) {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<Void> fut = new CompletableFuture<>();
        // As in create_save, the manager expects saveData, description, coverImage,
        // playedTimeSeconds, gameVersion, differing from this method's parameter order.
        mgr.updateSaveGame(saveId, saveData, description, coverImage, playedTimeSeconds, gameVersion, fut);
        fut.whenComplete((v, err) -> {
            if (err != null) emitSignal("save_failed", rid, err.getMessage());
            else emitSignal("save_updated", rid);
        });
        return rid;
    }

    @UsedByGodot
    public int remove_players_from_save(String saveId) {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<Void> fut = new CompletableFuture<>();
        // Success carries only the request id; scripts must reload or list saves to see the
        // changed player set.
        mgr.removePlayersFromSaveGame(saveId, fut);
        fut.whenComplete((v, err) -> {
            if (err != null) emitSignal("save_failed", rid, err.getMessage());
            else emitSignal("save_players_removed", rid);
        });
        return rid;
    }

    @UsedByGodot
    public int remove_active_profile_from_save(String saveId) {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<Void> fut = new CompletableFuture<>();
        // Same shape as remove_players_from_save but removes only the active profile and reports
        // through its own signal name.
        mgr.removeActiveProfileFromSaveGame(saveId, fut);
        fut.whenComplete((v, err) -> {
            if (err != null) emitSignal("save_failed", rid, err.getMessage());
            else emitSignal("save_active_profile_removed", rid);
        });
        return rid;
    }

    @UsedByGodot
    public int load_save_cover_image(String saveId) {
        int rid = requestIdCounter.incrementAndGet();
        BoardSaveGameManager mgr = BoardNativePlugin.getSaveGameManager();
        if (mgr == null) {
            emitSignal("save_failed", rid, "SaveGameManager not available");
            return rid;
        }
        CompletableFuture<byte[]> fut = new CompletableFuture<>();
        // A null image becomes an empty array, so scripts should treat a zero-length result as no
        // cover.
        mgr.loadSaveGameCoverImage(saveId, fut);
        fut.whenComplete((data, err) -> {
            if (err != null) emitSignal("save_failed", rid, err.getMessage());
            else emitSignal("save_cover_image_loaded", rid, data != null ? data : new byte[0]);
        });
        return rid;
    }

    /** Static / config queries (sync). */
    @UsedByGodot public long get_max_save_data_size() { return BoardSaveGameManager.getMaxSaveDataSize(); }
    /**
     * These limits are read from static BoardSaveGameManager methods and do not need a manager
     * instance, so they answer even before services are ready.
     */
    @UsedByGodot public long get_max_app_storage_size() { return BoardSaveGameManager.getMaxAppStorageSize(); }
    @UsedByGodot public int get_max_save_description_length() { return BoardSaveGameManager.getMaxSaveDescriptionLength(); }

    @UsedByGodot
    public Dictionary get_app_storage_info() {
        // Total is the static limit and used is queried by app id; if initialize never set an id,
        // that id is passed through as is.
        long total = BoardSaveGameManager.getMaxAppStorageSize();
        long used = BoardStorageNativeBridge.getAppStorageUsed(BoardNativePlugin.getAppId());
        // Clamped at zero: with total 100 and used 120, remaining is 0, not -20.
        long remaining = Math.max(0L, total - used);
        // A fraction, not 0 to 100: used 30 of total 100 gives 0.3; total 0 gives 0.0 instead of
        // dividing by zero.
        double usage = total > 0 ? (double) used / total : 0.0;
        Dictionary d = new Dictionary();
        d.put("total_storage", total);
        d.put("used_storage", used);
        d.put("remaining_storage", remaining);
        d.put("usage_percentage", usage);
        return d;
    }

    // -----------------------------------------------------------------
    // Avatar
    // -----------------------------------------------------------------

    @UsedByGodot
    public int load_avatar_png(int avatarId) {
        // Same request pattern as the save methods, reporting through avatar_loaded or
        // avatar_failed; a null image becomes an empty byte array.
        int rid = requestIdCounter.incrementAndGet();
        AvatarManager mgr = BoardNativePlugin.getAvatarManager();
        if (mgr == null) {
            emitSignal("avatar_failed", rid, "AvatarManager not available");
            return rid;
        }
        CompletableFuture<byte[]> fut = new CompletableFuture<>();
        mgr.loadAvatarPNG(avatarId, fut);
        fut.whenComplete((data, err) -> {
            if (err != null) emitSignal("avatar_failed", rid, err.getMessage());
            else emitSignal("avatar_loaded", rid, data != null ? data : new byte[0]);
        });
        return rid;
    }

    // -----------------------------------------------------------------
    // Pause / menu
    // -----------------------------------------------------------------

    /**
     * Set pause-menu context from a JSON configuration string.
     * Format: { "gameId", "gameName", "offerSaveOption", "customButtons":[{id,title,icon}], "audioTracks":[{id,name,value}] }
     */
    @UsedByGodot
    public void set_pause_context(String jsonConfig) {
        // Any JSONException, from malformed text or a non-object array element, is logged and
        // setPauseContext is never reached, so the earlier context stays in place.
        try {
            JSONObject config = new JSONObject(jsonConfig);
            String gameId = config.optString("gameId", "");
            // Game id falls back first to the app id and then to "godot-sdk-game", e.g. {} with
            // app id "x" yields gameId "x".
            if (gameId.isEmpty()) {
                String appId = BoardNativePlugin.getAppId();
                gameId = (appId != null && !appId.isEmpty()) ? appId : "godot-sdk-game";
            }
            String gameName = config.optString("gameName", "Godot Game");
            boolean offerSave = config.optBoolean("offerSaveOption", false);

            String[] btnIds = null, btnTitles = null, btnIcons = null;
            JSONArray buttons = config.optJSONArray("customButtons");
            // A missing or empty array leaves all three button arrays null instead of zero-length.
            if (buttons != null && buttons.length() > 0) {
                btnIds = new String[buttons.length()];
                btnTitles = new String[buttons.length()];
                btnIcons = new String[buttons.length()];
                for (int i = 0; i < buttons.length(); i++) {
                    // getJSONObject throws on a non-object entry, which aborts the whole call
                    // rather than skipping that button.
                    JSONObject b = buttons.getJSONObject(i);
                    btnIds[i] = b.optString("id", "");
                    btnTitles[i] = b.optString("title", "");
                    btnIcons[i] = b.optString("icon", "");
                }
            }

            String[] trackIds = null, trackNames = null;
            int[] trackValues = null;
            JSONArray tracks = config.optJSONArray("audioTracks");
            if (tracks != null && tracks.length() > 0) {
                trackIds = new String[tracks.length()];
                trackNames = new String[tracks.length()];
                trackValues = new int[tracks.length()];
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject t = tracks.getJSONObject(i);
                    trackIds[i] = t.optString("id", "");
                    trackNames[i] = t.optString("name", "");
                    // A track without a numeric value defaults to 50.
                    trackValues[i] = t.optInt("value", 50);
                }
            }

            // Buttons and tracks are passed as parallel arrays indexed alike, so entry i of ids,
            // titles and icons describe the same button.
            BoardNativePlugin.setPauseContext(gameId, gameName, offerSave,
                btnIds, btnTitles, btnIcons, trackIds, trackNames, trackValues);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse pause context JSON", e);
        }
    }

    @UsedByGodot
    public void clear_pause_context() {
        BoardNativePlugin.clearPauseContext();
    }

    /**
     * Returns the pause result stored in {@link PauseResultCallbackImpl},
     * or an empty Dictionary if no result is pending.
     */
    @UsedByGodot
    public Dictionary poll_pause_result() {
        // A null action means no result is pending, and the empty Dictionary returned then is what
        // emitPauseResult checks for.
        String action = PauseResultCallbackImpl.getActionType();
        Dictionary result = new Dictionary();
        if (action == null) return result;
        result.put("action", action);
        String btn = PauseResultCallbackImpl.getCustomButtonId();
        if (btn != null) result.put("custom_button_id", btn);
        int[] values = PauseResultCallbackImpl.getAudioTrackValues();
        String[] ids = PauseResultCallbackImpl.getAudioTrackIds();
        if (values != null && ids != null) {
            // Uses the shorter length when ids and values differ, e.g. 3 ids and 2 values give 2
            // track entries.
            int n = Math.min(ids.length, values.length);
            Object[] tracks = new Object[n];
            for (int i = 0; i < n; i++) {
                Dictionary t = new Dictionary();
                t.put("id", ids[i]);
                t.put("value", values[i]);
                tracks[i] = t;
            }
            result.put("audio_tracks", tracks);
        }
        return result;
    }

    /** Internal: emit the pause_result_received signal so the GDScript wrapper can connect via signal. */
    public void emitPauseResult() {
        // Reuses the polling conversion so polled and signalled results share one shape.
        Dictionary d = poll_pause_result();
        if (d.isEmpty()) return;
        String action = (String) d.get("action");
        // Missing fields become "" and an empty array so the arguments match the declared String,
        // String, Object[] signal signature.
        String btn = d.containsKey("custom_button_id") ? (String) d.get("custom_button_id") : "";
        Object tracksObj = d.get("audio_tracks");
        Object[] tracks = (tracksObj instanceof Object[]) ? (Object[]) tracksObj : new Object[0];
        emitSignal("pause_result_received", action != null ? action : "", btn, tracks);
    }

    // -----------------------------------------------------------------
    // Touch tracker
    // -----------------------------------------------------------------

    /**
     * Load the detector model from a file and activate the detector with the
     * given tracking parameters.
     */
    @UsedByGodot
    public boolean activate_touch(String modelPath, float posSmooth, float oriSmooth,
                                  int persistence, boolean fastScan) {
        // Without the native library no detector call is made and false is returned straight away.
        if (!BoardNativePlugin.nativeLibLoaded) {
            Log.e(TAG, "activate_touch: native library not loaded");
            return false;
        }
        // The model must load before activation; each failing step logs and returns false, leaving
        // later steps unrun.
        boolean loaded = RawDataGlyphDetector.loadModelFromFile(modelPath);
        if (!loaded) {
            Log.e(TAG, "activate_touch: loadModelFromFile(" + modelPath + ") failed");
            return false;
        }
        // Smoothing, persistence and scan settings are passed to the tracker unchanged.
        TrackerParameters params = new TrackerParameters(posSmooth, oriSmooth, persistence, fastScan);
        boolean activated = RawDataGlyphDetector.activate(params);
        if (!activated) {
            Log.e(TAG, "activate_touch: activate() failed");
            return false;
        }
        Log.i(TAG, "activate_touch: streaming on for model " + modelPath);
        return true;
    }

    /** Register our writer to receive per-frame contact events. */
    @UsedByGodot
    public void subscribe_touch() {
        // A second call does nothing, so the writer is never registered twice and on_contacts
        // never fires twice per frame.
        if (touchSubscribed) return;
        RawDataGlyphDetector.addContactEventWriter(touchWriter);
        touchSubscribed = true;
        Log.i(TAG, "subscribe_touch: writer registered with RawDataGlyphDetector");
    }

    @UsedByGodot
    public void unsubscribe_touch() {
        // Without a prior subscribe this returns early and does not call the detector.
        if (!touchSubscribed) return;
        RawDataGlyphDetector.removeContactEventWriter(touchWriter);
        touchSubscribed = false;
        Log.i(TAG, "unsubscribe_touch: writer removed");
    }

    @UsedByGodot
    public Object[] get_current_contacts() {
        // Pull-based snapshot of the latest contacts, independent of subscription.
        List<BoardContactEvent> events = RawDataGlyphDetector.getLatestContacts();
        Object[] arr = new Object[events.size()];
        for (int i = 0; i < events.size(); i++) {
            // No frame number is available here, so 0 is stored; scripts should not rely on
            // frame_number from this path.
            arr[i] = GodotContactEventWriter.toDictionary(events.get(i), 0L);
        }
        return arr;
    }

    // -----------------------------------------------------------------
    // App lifecycle
    // -----------------------------------------------------------------

    @UsedByGodot
    public void terminate_application() {
        // Delegates termination to the session bridge; nothing in this plugin is reset first.
        SessionManagerBridge.terminateApplication();
    }

    // -----------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------

    /**
     * Convert a Board {@link BoardPlayer} into a Godot {@link Dictionary}
     * with snake_case keys.
     */
    private static Dictionary playerToDictionary(BoardPlayer p) {
        Dictionary d = new Dictionary();
        // Null strings become "" so scripts get uniform types.
        d.put("player_id", p.playerId == null ? "" : p.playerId);
        d.put("session_id", p.sessionId);
        d.put("name", p.name == null ? "" : p.name);
        // Only Guest maps to "guest"; every other player type is reported as "profile".
        d.put("type", p.type == BoardPlayerType.Guest ? "guest" : "profile");
        d.put("avatar_id", p.avatarId != null ? p.avatarId : "");
        return d;
    }

    private static Dictionary saveMetadataToDictionary(SaveGameMetadata m) {
        Dictionary d = new Dictionary();
        d.put("id", m.id == null ? "" : m.id);
        d.put("description", m.description == null ? "" : m.description);
        d.put("created_at", m.createdAt);
        d.put("updated_at", m.updatedAt);
        d.put("played_time", m.playedTime);
        d.put("file_size", m.fileSize);
        d.put("game_version", m.gameVersion != null ? m.gameVersion : "");
        // Only the count of associated profile ids is exposed, not the ids; null counts as 0.
        d.put("player_count", m.associatedProfileIds != null ? m.associatedProfileIds.length : 0);
        return d;
    }

    /** Called from GodotContactEventWriter to dispatch the array signal. */
    void fireContactsSignal(Object[] contacts) {
        // The cast to Object keeps the array as one signal argument; otherwise varargs would
        // spread each contact into a separate argument.
        emitSignal("on_contacts", (Object) contacts);
    }
}
