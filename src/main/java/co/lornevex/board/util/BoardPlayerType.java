/*
 * Player kinds with stable integer codes 0, 1 and 2, converted in both directions by getValue and
 * fromValue.
 */
package co.lornevex.board.util;

public enum BoardPlayerType {
    Profile(0),
    Guest(1),
    AI(2);

    private final int value;

    BoardPlayerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the three constants in order; any other value, such as 3, throws
     * IllegalArgumentException.
     */
    public static BoardPlayerType fromValue(int value) {
        for (BoardPlayerType type : BoardPlayerType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown Unity player type value: " + value);
    }
}
