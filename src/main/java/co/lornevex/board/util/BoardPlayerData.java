/*
 * Mutable byte-buffer form of a BoardPlayer with fixed sizes: 64 bytes for playerId and 256 for
 * name and avatarId. Each string is encoded as UTF-8 into a zero-filled buffer and truncated so
 * that at least one trailing zero byte remains.
 */
package co.lornevex.board.util;

import java.nio.charset.StandardCharsets;

public class BoardPlayerData {
    public byte[] playerId;

    public int sessionId;

    public byte[] name;

    public byte[] avatarId;

    public byte type;

    public BoardPlayerData() {
        this.playerId = new byte[64];
        this.name = new byte[256];
        this.avatarId = new byte[256];
    }

    /**
     * Does nothing if either argument is null. Otherwise it clears all of dest, then copies at
     * most dest.length - 1 bytes, so the last byte stays 0; for example, a 70-byte string written
     * into the 64-byte playerId keeps its first 63 bytes.
     */
    public static void copyStringToByteArray(String str, byte[] dest) {
        if (str == null || dest == null) return;
        byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
        int copyLength = Math.min(strBytes.length, dest.length - 1);
        for (int i = 0; i < dest.length; i++) {
            dest[i] = 0;
        }
        System.arraycopy(strBytes, 0, dest, 0, copyLength);
    }

    /**
     * A null player gives null; the type is stored as its value from 0 to 2, narrowed to a byte.
     */
    public static BoardPlayerData fromBoardPlayer(BoardPlayer player) {
        if (player == null) {
            return null;
        }

        BoardPlayerData data = new BoardPlayerData();
        copyStringToByteArray(player.playerId, data.playerId);
        data.sessionId = player.sessionId;
        copyStringToByteArray(player.name, data.name);
        copyStringToByteArray(player.avatarId, data.avatarId);
        data.type = (byte) player.type.getValue();
        return data;
    }

    /**
     * A null input gives an empty array, and a null element gives a null entry at the same index.
     */
    public static BoardPlayerData[] fromBoardPlayerArray(BoardPlayer[] players) {
        if (players == null) {
            return new BoardPlayerData[0];
        }

        BoardPlayerData[] dataArray = new BoardPlayerData[players.length];
        for (int i = 0; i < players.length; i++) {
            dataArray[i] = fromBoardPlayer(players[i]);
        }
        return dataArray;
    }

    @Override
    public String toString() {
        // String.trim removes characters up to U+0020, which strips the zero padding left in the
        // fixed buffers.
        return "BoardPlayerData{" +
                "playerId='" + new String(playerId, StandardCharsets.UTF_8).trim() + '\'' +
                ", sessionId=" + sessionId +
                ", name='" + new String(name, StandardCharsets.UTF_8).trim() + '\'' +
                ", avatarId='" + new String(avatarId, StandardCharsets.UTF_8).trim() + '\'' +
                ", type=" + type +
                '}';
    }
}
