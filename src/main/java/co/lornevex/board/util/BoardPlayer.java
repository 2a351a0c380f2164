/*
 * Immutable record of one player. The constructor rejects a null string or type, and the object
 * then behaves as a value whose identity is its session id alone. The numeric value of the player
 * type is read once at construction and stored in typeValue.
 */
package co.lornevex.board.util;

public class BoardPlayer {
    public final String profileId;

    public final String playerId;

    public final int sessionId;

    public final String name;

    public final BoardPlayerType type;

    public final String avatarId;

    public final int typeValue;

    public final int aiTypeIndex;

    /**
     * Delegates with aiTypeIndex -1 for players created without an AI type index.
     */
    public BoardPlayer(String profileId, String playerId, int sessionId, String name, BoardPlayerType type, String avatarId) {
        this(profileId, playerId, sessionId, name, type, avatarId, -1);
    }

    /**
     * Throws IllegalArgumentException for a null profileId, playerId, name, type or avatarId
     * before any field is assigned; sessionId and aiTypeIndex are primitives and accept any value.
     */
    public BoardPlayer(String profileId, String playerId, int sessionId, String name, BoardPlayerType type, String avatarId, int aiTypeIndex) {
        if (profileId == null) {
            throw new IllegalArgumentException("profileId cannot be null");
        }
        if (playerId == null) {
            throw new IllegalArgumentException("playerId cannot be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }
        if (avatarId == null) {
            throw new IllegalArgumentException("avatarId cannot be null");
        }

        this.profileId = profileId;
        this.playerId = playerId;
        this.sessionId = sessionId;
        this.name = name;
        this.type = type;
        this.avatarId = avatarId;
        // type is known non-null at this point, so this call cannot throw here; for example, Guest
        // stores 1.
        this.typeValue = type.getValue();
        this.aiTypeIndex = aiTypeIndex;
    }

    @Override
    public String toString() {
        return "BoardPlayer{" +
                "profileId='" + profileId + '\'' +
                ", playerId='" + playerId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", avatarId='" + avatarId + '\'' +
                ", typeValue=" + typeValue +
                ", aiTypeIndex=" + aiTypeIndex +
                '}';
    }

    /**
     * Two players with the same sessionId are equal even when every other field differs, so a set
     * or map keeps only one of them; hashCode uses that same single field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BoardPlayer that = (BoardPlayer) o;
        return sessionId == that.sessionId;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(sessionId);
    }
}
