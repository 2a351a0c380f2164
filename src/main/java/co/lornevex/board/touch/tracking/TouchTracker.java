/*
 * Smooths a touch score with an exponential moving average and reports a touch once it exceeds
 * 0.5; initTouch seeds the score, through a sigmoid if enabled, while update blends raw input
 * without it.
 */
package co.lornevex.board.touch.tracking;

public class TouchTracker {
    private final float alpha;
    private final boolean doSigmoid;
    private float touchValue;
    
    public TouchTracker(float alphaTouch, boolean doSigmoidTouch) {
        this.alpha = alphaTouch;
        this.doSigmoid = doSigmoidTouch;
        this.touchValue = 0.5f; // Initialize to neutral state
    }

    public void initTouch(float initialTouch) {
        this.touchValue = doSigmoid ? sigmoid(initialTouch) : initialTouch;
    }

    public boolean isTouched() {
        return this.touchValue > 0.5f; // Threshold for touch detection
    }

    public float getTouchValue() {
        return this.touchValue;
    }
    
    private float sigmoid(float t) {
        return 1.0f / (1.0f + (float)Math.exp(-t));
    }
    
    public boolean update(float touchIn) {
        // With alpha 0.8, score 0.5 and input 1, the score becomes 0.6, so a touch is reported.
        this.touchValue = alpha * this.touchValue + (1 - alpha) * touchIn;
        return isTouched();
    }
}
