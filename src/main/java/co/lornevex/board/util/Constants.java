package co.lornevex.board.util;

public class Constants {
    /**
     * Prefix for log tags; other classes append a suffix, such as "-ErrorDataParser".
     */
    public static final String LOG_TAG_MAIN = "BoardNativePlugin";
    
    private Constants() {
        // Private constructor to prevent instantiation
    }
}
