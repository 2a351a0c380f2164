/*
 * Pairs two glyphs with a correlation probability that starts at zero.
 */
package co.lornevex.board.touch.tracking;

public class GlyphPair {

    Glyph g0, g1;
    float corrProb;

    public GlyphPair(Glyph glyph0, Glyph glyph1){
        this.g0 = glyph0;
        this.g1 = glyph1;
        this.corrProb = 0.0f;
    }
}
