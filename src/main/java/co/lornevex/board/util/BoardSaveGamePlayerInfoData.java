/*
 * Fixed-buffer UTF-8 form of SaveGamePlayerInfo, with 64 bytes for playerId and 256 for name and
 * avatarId. Each string is truncated and followed by a zero byte.
 */
package co.lornevex.board.util;

import java.nio.charset.StandardCharsets;

public class BoardSaveGamePlayerInfoData {
    public byte[] playerId;

    public byte[] name;

    public byte[] avatarId;

    public BoardSaveGamePlayerInfoData() {
        this.playerId = new byte[64];
        this.name = new byte[256];
        this.avatarId = new byte[256];
    }

    public static BoardSaveGamePlayerInfoData fromSaveGamePlayerInfo(SaveGamePlayerInfo info) {
        BoardSaveGamePlayerInfoData data = new BoardSaveGamePlayerInfoData();
        copyStringToByteArray(info.playerId, data.playerId);
        copyStringToByteArray(info.name, data.name);
        copyStringToByteArray(info.avatarId, data.avatarId);
        return data;
    }

    /**
     * A null or empty input gives an empty array; each element is converted in order.
     */
    public static BoardSaveGamePlayerInfoData[] fromSaveGamePlayerInfoArray(SaveGamePlayerInfo[] infos) {
        if (infos == null || infos.length == 0) {
            return new BoardSaveGamePlayerInfoData[0];
        }
        
        BoardSaveGamePlayerInfoData[] dataArray = new BoardSaveGamePlayerInfoData[infos.length];
        for (int i = 0; i < infos.length; i++) {
            dataArray[i] = fromSaveGamePlayerInfo(infos[i]);
        }
        return dataArray;
    }

    /**
     * A null string is written as empty, leaving only a zero at index 0. At most dest.length - 1
     * bytes are copied, then a zero is written right after them; for example, a 300-byte name
     * fills bytes 0 to 254 and sets byte 255 to 0. Bytes past the terminator are not cleared here;
     * they rely on the buffer being freshly allocated.
     */
    private static void copyStringToByteArray(String str, byte[] dest) {
        if (str == null) {
            str = "";
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, dest.length - 1);
        System.arraycopy(bytes, 0, dest, 0, length);
        dest[length] = 0;
    }
}
