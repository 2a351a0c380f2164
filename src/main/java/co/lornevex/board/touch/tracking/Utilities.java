/*
 * Vector helpers for the touch tracking code. The one compound routine, distancePointToSegment, is
 * built from the subtraction, scaling, clamping and norm helpers.
 */
package co.lornevex.board.touch.tracking;

/**
 * Element-wise float-array math for the trackers. Every method returns a new array and leaves its
 * inputs unchanged; binary operations take the length of the first array.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * b must be at least as long as a, or the loop throws ArrayIndexOutOfBoundsException; extra
     * elements of b are ignored.
     */
    public static float[] addArrays(float[] a, float[] b) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + b[i];
        }
        return out;
    }

    /** Returns a - b. */
    public static float[] subtractArrays(float[] a, float[] b) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] - b[i];
        }
        return out;
    }

    public static float[] scalarMultiplyArray(float scalar, float[] a) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = scalar * a[i];
        }
        return out;
    }

    public static float euclideanNorm(float[] a) {
        double sumSq = 0.0;
        for (float v : a) {
            // Squares are summed in double so large components do not overflow float; for example,
            // (3, 4) gives sqrt(25) = 5.
            sumSq += (double) v * v;
        }
        return (float) Math.sqrt(sumSq);
    }

    /** Scales a to unit length; a zero vector is returned as a zero vector. */
    public static float[] normalize(float[] a) {
        float norm = euclideanNorm(a);
        // Returning a copy avoids computing 1/0 = Infinity, which multiplied by 0 would give NaN
        // components, and still hands back a new array.
        if (norm == 0.0f) {
            return a.clone();
        }
        return scalarMultiplyArray(1.0f / norm, a);
    }

    public static float sum(float[] a) {
        float s = 0.0f;
        for (float v : a) {
            s += v;
        }
        return s;
    }

    /** Index of the largest value; ties keep the lowest index, and an empty array gives -1. */
    public static int argMax(float[] a) {
        // The strict > keeps the earlier index. A NaN never compares greater, so it only becomes
        // the result when it sits at index 0.
        int idx = a.length > 0 ? 0 : -1;
        for (int i = 1; i < a.length; i++) {
            if (a[i] > a[idx]) {
                idx = i;
            }
        }
        return idx;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Copy of a in which every 0 is replaced by replacement. */
    public static float[] replaceZeros(float[] a, float replacement) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            // -0.0f equals 0.0f, so negative zero is replaced too.
            out[i] = a[i] == 0.0f ? replacement : a[i];
        }
        return out;
    }

    /** Distance from point p to the segment between a and b. */
    public static float distancePointToSegment(float[] p, float[] a, float[] b) {
        float[] ab = subtractArrays(b, a);
        float[] ap = subtractArrays(p, a);
        float lenSq = ab[0] * ab[0] + ab[1] * ab[1];
        // t is the projection of p onto the line, kept in [0, 1] so the nearest point stays on the
        // segment; a zero-length segment measures the distance to a. Example: p=(3,1), a=(0,0),
        // b=(2,0) gives t=6/4, clamped to 1, and a distance of |(3,1)-(2,0)| = sqrt 2.
        float t = lenSq == 0.0f ? 0.0f : clamp((ap[0] * ab[0] + ap[1] * ab[1]) / lenSq, 0.0f, 1.0f);
        return euclideanNorm(subtractArrays(ap, scalarMultiplyArray(t, ab)));
    }
}
