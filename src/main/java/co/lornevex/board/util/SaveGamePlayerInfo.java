/*
 * Immutable trio of player id, name and avatar id, assigned as given with no null checks.
 */
package co.lornevex.board.util;

public class SaveGamePlayerInfo {
    public final String playerId;

    public final String name;

    public final String avatarId;

    public SaveGamePlayerInfo(String playerId, String name, String avatarId) {
        this.playerId = playerId;
        this.name = name;
        this.avatarId = avatarId;
    }
}
