/*
 * Public static fields that are not final, so any assignment changes the value for every reader.
 */
package co.lornevex.board.util;

public class ScreenConstants {
    public static float SCALE = 18.113207f;
    public static int TOUCHGRIDWIDTH = 106;
    public static int TOUCHGRIDHEIGHT = 60;
    public static int MAX_GLYPHS = 512;
}
