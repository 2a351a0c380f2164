package co.lornevex.board.touch.tracking;

import co.lornevex.board.touch.detection.Detections;
import co.lornevex.board.util.ScreenConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a slider made of two end patterns about TARGET_DISTANCE apart. It replaces them in the
 * output with one pseudo glyph for the frame and reports a finger position projected onto the
 * segment between them. State persists across frames in a single static instance.
 */
public class SpyCraftSlider {
    private static final int STATE_INIT = 0;
    private static final int STATE_ACTIVE = 1;

    // Hyper parameters
    private static final float TARGET_DISTANCE = 16.0f;
    private static final int PATTERN_ID_SLIDER_END = 4; // pattern id of the slider end pattern
    private static final float DELTA_DISTANCE = 2.0f; // allowed deviation from target distance
    private static final float DELTA_ROT = 20.0f; // degrees, allowed deviation from target rotation
    private static final int DIST_THRESHOLD = 3; // max distance from fingertip to slider line for it to be valid

    // Singleton
    private static SpyCraftSlider slider = null;
    private int state;
    private final Glyph[] sliderFrame = new Glyph[2]; // Array of Glyphs representing the slider pattern outline

    private SpyCraftSlider() {
        switchState(STATE_INIT);
    }

    public static Detections updateNetResult(byte[] rawTouchData,
                                             Detections networkData,
                                             GlyphTracker glyphTracker,
                                             long currentTime,
                                             long timestamp) {
        if (slider == null) {
            slider = new SpyCraftSlider();
            // Must happen before process, because adjustNetResult and every classDst layout below
            // use the raised count.
            glyphTracker.numClasses += 1; // The slider is implemented as an extra class in the glyph tracking system to get them assigned a glyph ID
        }
        return slider.process(rawTouchData, networkData, glyphTracker, currentTime, timestamp);
    }

    private void switchState(int nextState) {
        this.state = nextState;
    }

    /**
     * Because the slider is implemented as an extra class in the glyph tracking system, we need to adjust the
     * network result to account for the extra class that will be used to store the slider position. The purpose of
     * this is basically to reserve a slot for the slider class, followed by the 3 extra values
     * (is_touched, sin(theta), cos(theta)).
     * @param networkData The network result to adjust
     * @param numClasses  Number of classes including the slider class
     */
    private void adjustNetResult(Detections networkData, int numClasses) {
        if (networkData.distributions == null) return; // No data to adjust

        int numResults = networkData.distributions.length;
        if (numResults == 0) return; // No results to adjust

        // Adjust each result in the network data
        float[][] adjustedDistributions = new float[numResults][numClasses + 3];

        for (int i = 0; i < numResults; i++) {
            System.arraycopy(networkData.distributions[i], 0, adjustedDistributions[i], 0, numClasses - 1); // Copy original class distribution
            adjustedDistributions[i][numClasses - 1] = 0.0f; // Slider class is set to 0 by default
            System.arraycopy(networkData.distributions[i], numClasses - 1, adjustedDistributions[i], numClasses, 3); // Append (is_touched, sin(theta), cos(theta))
        }

        // Update the network data with the adjusted distributions
        networkData.distributions = adjustedDistributions;
    }

    /**
     * This function takes a list of raw network outputs (e.g. the glyph ID is not yet tracked), and filters them
     * based on their class ID.
     * @param instanceClassID Class label to keep
     * @param networkData     Glyphs to filter
     */
    private ArrayList<Glyph> getGlyphsOfInstance(int instanceClassID, List<Glyph> networkData) {
        ArrayList<Glyph> trackedGlyphs = new ArrayList<>();
        for (Glyph glyph : networkData) {
            if (glyph.classLabel == instanceClassID) {
                trackedGlyphs.add(glyph);
            }
        }
        return trackedGlyphs;
    }

    private float getGlyphDistance(Glyph glyph0, Glyph glyph1) {
        float[] centerGlyph0 = glyph0.positionTracker.getPosition();
        float[] centerGlyph1 = glyph1.positionTracker.getPosition();

        // Calculate distance between the two glyphs
        float[] deltaCenter = Utilities.subtractArrays(centerGlyph0, centerGlyph1);
        return Utilities.euclideanNorm(deltaCenter);
    }

    private void updateGlyphType(Glyph glyph) {
        // This function takes a glyph and sets its class ID to the slider end index.
        // This is done by setting the class label to PATTERN_ID_SLIDER_END
        // and all the other classes to zero.
        for (int i = 0; i < glyph.classDst.length - 3; i++) {
            // Reset the glyph class distribution, except for the last three elements (is_touched, sin(theta), cos(theta))
            glyph.classDst[i] = 0.0f;
        }
        // Relies on classDst ending with the 3 extras and on PATTERN_ID_SLIDER_END lying before
        // them.
        glyph.classDst[PATTERN_ID_SLIDER_END] = 1.0f; // Set the class label to the slider end index
        glyph.classLabel = PATTERN_ID_SLIDER_END; // Update the class label
    }

    private ArrayList<Glyph> eraseGlyphsFromList(ArrayList<Glyph> sliderNetworkData) {
        // Helper function to erase all detections of class PATTERN_ID_SLIDER_END (4) from the network data
        // before it gets passed to the regular glyph processing pipeline
        ArrayList<Glyph> newData = new ArrayList<>(sliderNetworkData.size()); // Initialize with the same capacity
        for (Glyph glyph : sliderNetworkData) {
            if (glyph.classLabel != PATTERN_ID_SLIDER_END) {
                newData.add(glyph); // Only add glyphs that are not of the PATTERN_ID_SLIDER_END class
            }
        }
        return newData;
    }

    /**
     * Needs at least two entries, and only the first two are compared. When both extents are
     * equal, the second coordinate decides. After a swap the list holds only these two glyphs.
     */
    public void orderByDirection(ArrayList<Glyph> sliderEnds) {
        // Orders the two glyphs in place by their position along the axis
        // with the larger extent, smallest coordinate first.
        float[] pos1 = sliderEnds.get(0).positionTracker.getPosition();
        float[] pos2 = sliderEnds.get(1).positionTracker.getPosition();

        // Determine which axis the slider is aligned with
        float deltaX = Math.abs(pos2[0] - pos1[0]);
        float deltaY = Math.abs(pos2[1] - pos1[1]);

        boolean isHorizontal = deltaX > deltaY;

        boolean swap;
        if (isHorizontal) {
            // Order by first coordinate
            swap = pos1[0] > pos2[0];
        } else {
            // Order by second coordinate
            swap = pos1[1] > pos2[1];
        }

        if (swap) {
            // Swap if the first glyph has the larger coordinate
            // This ensures that the ordering is consistent
            Glyph glyph0 = sliderEnds.get(0);
            Glyph glyph1 = sliderEnds.get(1);

            sliderEnds.clear(); // Clear the list to re-add in the correct order
            sliderEnds.add(glyph1); // Add the second glyph first
            sliderEnds.add(glyph0); // Add the first glyph second
        }
    }

    private Glyph createNewFrameGlyph(GlyphTracker glyphTracker, long currentTime, long timestamp) {
        float[] pos1 = this.sliderFrame[0].positionTracker.getPosition();
        float[] pos2 = this.sliderFrame[1].positionTracker.getPosition();

        // Calculate angle between the two glyphs in radians
        float deltaY = pos2[0] - pos1[0]; // y2 - y1
        // The first-coordinate difference is named deltaY and passed to atan2 second, so rho runs
        // from the first axis toward the second, the same convention as findOppositePattern.
        // Example: ends (10, 10) and (10, 26) give rho = PI/2, sin 1, cos 0.
        float deltaX = pos2[1] - pos1[1]; // x2 - x1
        double rho_rad = Math.atan2(deltaX, deltaY);

        boolean isTouched = this.sliderFrame[0].touchTracker.isTouched() || this.sliderFrame[1].touchTracker.isTouched();

        float isTouchedValue = isTouched ? 1.0f : 0.0f; // Convert boolean to float
        Glyph frameGlyph = new Glyph(-2, glyphTracker.numClasses, glyphTracker.params);
        frameGlyph.matchedGlyph = null;
        float[] classDst = new float[glyphTracker.numClasses + 3];
        Arrays.fill(classDst, 0.0f); // Initialize class distribution to zero

        classDst[glyphTracker.numClasses] = isTouchedValue;
        classDst[glyphTracker.numClasses + 1] = (float) Math.sin(rho_rad);
        classDst[glyphTracker.numClasses + 2] = (float) Math.cos(rho_rad);
        classDst[PATTERN_ID_SLIDER_END] = 1.0f; // Set the class label to the slider end index

        // The pseudo glyph sits at sliderFrame[0], the end that sorts first along the slider axis.
        frameGlyph.initFromData(pos1, classDst, glyphTracker.numClasses, currentTime, timestamp);

        return frameGlyph; // Pseudo glyph placed at the first slider end
    }

    /**
     * Only class-0 glyphs count. On equal distances the earlier glyph in the list wins, and the
     * DIST_THRESHOLD limit is inclusive.
     */
    private Glyph getFingertip(List<Glyph> networkData) {
        // Select the fingertip glyph (class 0) closest to the slider segment
        List<Glyph> candidates = getGlyphsOfInstance(0, networkData);
        if (candidates.isEmpty()) return null; // No candidates found

        float minDistance = Float.MAX_VALUE;
        Glyph selected_finger = null;

        for (Glyph finger : candidates) {
            float[] fingerPos = finger.positionTracker.getPosition();
            float[] pos1 = this.sliderFrame[0].positionTracker.getPosition();
            float[] pos2 = this.sliderFrame[1].positionTracker.getPosition();
            float distance = Utilities.distancePointToSegment(fingerPos, pos1, pos2);

            if (distance < minDistance) {
                minDistance = distance;
                selected_finger = finger;
            }
        }
        if (selected_finger != null && minDistance <= DIST_THRESHOLD) {
            return selected_finger; // Return the closest fingertip within the threshold
        } else {
            return null; // No valid fingertip found
        }
    }

    /**
     * Walks a Bresenham line from end 0 to end 1 over a 60 by 106 grid. The first position
     * coordinate is the row (checked against height) and the second is the column, so index = row
     * * 106 + column. Leaving the grid or covering fewer than 10 pixels yields null.
     */
    private short[][] getRawLine(byte[] rawTouchData) {
        // This function takes the outer two points of the slider pattern and returns the raw line between them
        // which can be used by lower-level methods to extract the finger tip data.
        // Returns null if the line leaves the touch grid or is too short.
        float[] pos1 = this.sliderFrame[0].positionTracker.getPosition();
        float[] pos2 = this.sliderFrame[1].positionTracker.getPosition();

        // Round to nearest integer for pixel coords
        int x0 = Math.round(pos1[0]), y0 = Math.round(pos1[1]);
        int x1 = Math.round(pos2[0]), y1 = Math.round(pos2[1]);

        List<short[]> line = new ArrayList<>();
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        int width = ScreenConstants.TOUCHGRIDWIDTH;
        int height = ScreenConstants.TOUCHGRIDHEIGHT;

        while (true) {
            if (x0 < 0 || x0 >= height || y0 < 0 || y0 >= width) {
                break; // Out of bounds
            }
            int idx = x0 * width + y0;
            if (idx >= rawTouchData.length) {
                return null; // Index out of bounds for rawTouchData
            }
            // Masking reads the byte as unsigned, 0..255.
            short rawTouchValue = (short) (rawTouchData[idx] & 0xFF); // Get the raw touch value at the current coordinates
            line.add(new short[]{(short) x0, (short) y0, rawTouchValue}); // Add the current pixel to the line

            if (x0 == x1 && y0 == y1) {
                // Check if there are enough points in the line to classify
                if (line.size() < 10) {
                    break; // Not enough points to classify, return null
                }
                // Explicitly exclude the first and last entries (the slider ends) from the line
                short[][] finalLine = new short[line.size() - 2][3];
                // The two end pixels are skipped, so the result has at least 8 entries. Example:
                // ends (10, 10) and (10, 26) give 17 pixels and 15 entries.
                for (int i = 1; i < line.size() - 1; i++) {
                    finalLine[i - 1] = line.get(i);
                }
                return finalLine; // Return the line as a 2D array of pixel coordinates and raw touch values
            }
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
        return null;
    }

    /**
     * The search is one-directional, so A finding B does not imply B finds A. A candidate of any
     * class qualifies when it is within TARGET_DISTANCE + DELTA_DISTANCE (there is no lower bound)
     * and the direction toward it is within DELTA_ROT of the pattern's own rotation. Among
     * qualifying candidates, the one closest to TARGET_DISTANCE wins, and the earlier one wins on
     * ties.
     */
    public Glyph findOppositePattern(Glyph patternGlyph, List<Glyph> networkData) {
        // Find the opposite pattern glyph in the network data
        float[] patternGlyphPos = patternGlyph.positionTracker.getPosition();
        float patternGlyphRot = patternGlyph.rotationTracker.getRotationDeg();
        Glyph bestCandidate = null;
        float minDistanceDiff = Float.MAX_VALUE;

        for (Glyph candidate : networkData) {
            // Skip the same glyph
            if (candidate == patternGlyph) continue;

            // Get the position of the candidate glyph
            float[] candidatePos = candidate.positionTracker.getPosition();
            // Calculate the distance between the two glyphs
            float[] deltaPos = Utilities.subtractArrays(candidatePos, patternGlyphPos);
            float distance = Utilities.euclideanNorm(deltaPos);

            // Check if the distance is within the target range and the rotation is similar
            if (Math.abs(distance) <= TARGET_DISTANCE + DELTA_DISTANCE) {
                float candidateRot = (float) Math.toDegrees(Math.atan2(deltaPos[1], deltaPos[0]));
                if (candidateRot < 0) candidateRot += 360; // Normalize angle to [0, 360)
                // Calculate the minimum angular difference
                float angleDiff = Math.abs(patternGlyphRot - candidateRot);
                // Takes the shorter way round: 350 and 5 degrees give 345, then 15.
                if (Math.min(angleDiff, 360 - angleDiff) <= DELTA_ROT) {
                    float distanceDiff = Math.abs(distance - TARGET_DISTANCE);
                    if (distanceDiff < minDistanceDiff) {
                        minDistanceDiff = distanceDiff;
                        bestCandidate = candidate;
                    }
                }
            }
        }

        return bestCandidate;
    }

    /**
     * The peak is the first maximum, and the window around it is clipped at both ends of the line.
     * Example: values 10, 40, 30 at second coordinates 11, 12, 13 give (110 + 480 + 390) / 80 =
     * 12.25. With all-zero weights nothing touches the line, and null is returned.
     */
    private float[] getSubpixelPosition(short[][] line) {
        if (line == null || line.length == 0) return null; // No line data

        int largestIndex = 0;
        short largestValue = line[0][2];
        for (int i = 1; i < line.length; i++) {
            if (line[i][2] > largestValue) {
                largestValue = line[i][2];
                largestIndex = i;
            }
        }

        // Perform weighted interpolation in a 3-pixel window
        float weightedX = 0.0f;
        float weightedY = 0.0f;
        float sumWeights = 0.0f;

        int windowStart = Math.max(0, largestIndex - 1);
        int windowEnd = Math.min(line.length - 1, largestIndex + 1);

        for (int i = windowStart; i <= windowEnd; i++) {
            float x = line[i][0];
            float y = line[i][1];
            float weight = line[i][2];

            weightedX += x * weight;
            weightedY += y * weight;
            sumWeights += weight;
        }

        // The peak is the largest value, so zero weights mean no touch on the line at all
        if (sumWeights == 0) return null;

        float subpixelX = weightedX / sumWeights;
        float subpixelY = weightedY / sumWeights;

        return new float[]{subpixelX, subpixelY}; // Return sub-pixel coordinates
    }

    /**
     * Returns the nearest point on the segment between the ends. Example: A (10, 10), B (10, 26)
     * and P (12, 30) give AP·AB 320 over AB·AB 256, so t is 1.25, clamped to 1, and the result is
     * B.
     */
    public float[] projectFingertip(float[] fingertipPos) {
        float[] A = this.sliderFrame[0].positionTracker.getPosition();
        float[] B = this.sliderFrame[1].positionTracker.getPosition();
        float[] AB = Utilities.subtractArrays(B, A);
        float[] AP = Utilities.subtractArrays(fingertipPos, A);

        // s = (AP dot AB) / (AB dot AB)
        float dotAP_AB = AP[0] * AB[0] + AP[1] * AB[1];
        float dotAB_AB = AB[0] * AB[0] + AB[1] * AB[1];

        // Handle the special case where A and B coincide.
        if (dotAB_AB == 0) {
            // If A and B are the same, then the projection is just A.
            return A;
        }

        float t = dotAP_AB / dotAB_AB;

        // Clamp t to the range [0, 1] to ensure the projection is within the segment's bounds.
        t = Math.max(0.0f, Math.min(1.0f, t));

        // Calculate the projection point: A + t * AB
        float[] projectedPntAB = Utilities.scalarMultiplyArray(t, AB);
        float[] projectedPnt = Utilities.addArrays(A, projectedPntAB);

        return projectedPnt;
    }

    /**
     * Replaces only distributions and centers. The touch and rotation extras come from the
     * trackers rather than classDst, and each classDst must hold at least numClasses entries.
     */
    private void convertToNetworkData(ArrayList<Glyph> trackedGlyphs, Detections networkData, GlyphTracker glyphTracker) {
        // Convert the tracked glyphs back to the original network data format
        int numGlyphs = trackedGlyphs.size();
        float[][] distributions = new float[numGlyphs][];
        float[][] positions = new float[numGlyphs][];

        int i = 0;
        for (Glyph glyph : trackedGlyphs) {
            // Copy the position, class distribution, and other relevant data from the tracked glyph
            float[] position = glyph.positionTracker.getPosition();

            // Prepare class distribution with additional elements
            float[] adjustedDistribution = new float[glyphTracker.numClasses + 3];
            System.arraycopy(glyph.classDst, 0, adjustedDistribution, 0, glyphTracker.numClasses);

            // Add touch state and rotation components
            adjustedDistribution[glyphTracker.numClasses] = glyph.touchTracker.isTouched() ? 1.0f : 0.0f;
            float rotationRad = glyph.rotationTracker.getRotationDeg() / 180.0f * (float) Math.PI; // Convert rotation to radians
            adjustedDistribution[glyphTracker.numClasses + 1] = (float) Math.sin(rotationRad);
            adjustedDistribution[glyphTracker.numClasses + 2] = (float) Math.cos(rotationRad);

            // Store the processed data
            distributions[i] = adjustedDistribution;
            positions[i] = position;
            i++;
        }

        // Update the network data with the tracked glyph information
        networkData.distributions = distributions;
        networkData.centers = positions;
    }

    private Detections process(byte[] rawTouchData, Detections networkData, GlyphTracker glyphTracker, long currentTime, long timestamp) {
        // First let's adjust the network data to account for the extra class that will be used to store the slider position
        adjustNetResult(networkData, glyphTracker.numClasses);

        // Use the network data to get glyphs and identify the slider outline
        ArrayList<Glyph> trackedGlyphs = glyphTracker.createCandidateGlyphs(networkData, currentTime, timestamp);

        // Let's now extract the glyphs that are of instance 4 (the slider end pattern)
        ArrayList<Glyph> filteredGlyphs = getGlyphsOfInstance(PATTERN_ID_SLIDER_END, trackedGlyphs);

        // Check if we have two glyphs of instance 4, and if the relative distance (target distance) & rotation (target rotation) check out
        boolean isValidPattern = false;
        // With one end, the partner is searched among all glyphs and relabelled as an end. With
        // two, the pair is kept if either finds the other; otherwise one end is replaced by a
        // found partner. With more, the first end in list order that finds any partner wins.
        switch (filteredGlyphs.size()) {
            case 0 -> {}
            case 1 -> {
                Glyph foundPatternGlyph = findOppositePattern(filteredGlyphs.get(0), trackedGlyphs);
                if (foundPatternGlyph != null) {
                    updateGlyphType(foundPatternGlyph);
                    filteredGlyphs.add(foundPatternGlyph);
                    isValidPattern = true;
                }
            }
            case 2 -> {
                if (findOppositePattern(filteredGlyphs.get(0), trackedGlyphs) == filteredGlyphs.get(1) ||
                        findOppositePattern(filteredGlyphs.get(1), trackedGlyphs) == filteredGlyphs.get(0)) {
                    isValidPattern = true;
                } else {
                    Glyph foundPatternGlyph = findOppositePattern(filteredGlyphs.get(0), trackedGlyphs);
                    if (foundPatternGlyph != null) {
                        updateGlyphType(foundPatternGlyph);
                        filteredGlyphs.set(1, foundPatternGlyph);
                        isValidPattern = true;
                    } else {
                        foundPatternGlyph = findOppositePattern(filteredGlyphs.get(1), trackedGlyphs);
                        if (foundPatternGlyph != null) {
                            updateGlyphType(foundPatternGlyph);
                            filteredGlyphs.set(0, foundPatternGlyph);
                            isValidPattern = true;
                        }
                    }
                }
            }
            default -> {
                for (Glyph glyph : filteredGlyphs) {
                    Glyph oppGlyph = findOppositePattern(glyph, trackedGlyphs);
                    if (oppGlyph != null) {
                        updateGlyphType(oppGlyph);
                        filteredGlyphs.clear();
                        filteredGlyphs.add(glyph);
                        filteredGlyphs.add(oppGlyph);
                        isValidPattern = true;
                        break;
                    }
                }
            }
        }

        // Get a fresh new list of tracked glyphs without any detections of class "PATTERN_ID_SLIDER_END" (4)
        trackedGlyphs = eraseGlyphsFromList(trackedGlyphs);
        switch (state) {
            case STATE_INIT:
                // Check if valid slider pattern is found (filteredGlyphs.size() == 2)
                if (!isValidPattern) {
                    break; // No slider pattern found, remain in init state
                }

                // Falls through so the frame on which the pattern appears is already processed as
                // ACTIVE.
                switchState(STATE_ACTIVE); // Valid slider pattern found, switch to active state
                // fall through to process the current frame in the active state
            case STATE_ACTIVE:
                // A single frame without a valid pattern returns to INIT. sliderFrame keeps the
                // old ends but is only read after it is set again.
                if (!isValidPattern) {
                    // Slider pattern not found, go back to INIT state
                    switchState(STATE_INIT);
                    break;
                }

                // Order the slider ends consistently along the slider axis
                orderByDirection(filteredGlyphs);

                this.sliderFrame[0] = filteredGlyphs.get(0);
                this.sliderFrame[1] = filteredGlyphs.get(1);

                // Add a single pseudo glyph to the tracked glyphs list that represents the slider frame as a whole
                trackedGlyphs.add(createNewFrameGlyph(glyphTracker, currentTime, timestamp));

                // Now find the fingertip glyph
                Glyph fingertipGlyph = getFingertip(trackedGlyphs);
                float[] raw_fingerPos = null;
                if (fingertipGlyph == null) {
                    short[][] rawLine = getRawLine(rawTouchData);
                    // Without a finger, the frame glyph is still output but no finger glyph is.
                    if (rawLine == null) {
                        // No fingertip found, remain in ACTIVE state
                        break;
                    }
                    // Now let's get the sub-pixel position of the fingertip glyph
                    raw_fingerPos = getSubpixelPosition(rawLine);
                    if (raw_fingerPos == null) {
                        // No touch anywhere on the line, so there is no finger to report
                        break;
                    }
                } else {
                    // Get the position of the fingertip glyph
                    raw_fingerPos = fingertipGlyph.positionTracker.getPosition();
                }

                // Project the fingertip onto the slider segment. The touch state is set through the classDst
                // value at index numClasses.
                raw_fingerPos = projectFingertip(raw_fingerPos);
                if (fingertipGlyph == null) {
                    fingertipGlyph = new Glyph(-2, glyphTracker.numClasses, glyphTracker.params);
                    fingertipGlyph.matchedGlyph = null;
                    trackedGlyphs.add(fingertipGlyph);
                }
                // An existing fingertip glyph is reinitialised with this distribution, so it
                // leaves class 0 and is reported in the slider slot at the projected position with
                // its touch entry at 1.
                float[] classDst = new float[glyphTracker.numClasses + 3];
                classDst[glyphTracker.numClasses] = 1.0f; // Set the touchTracker.isTouched() value to 1.0f
                classDst[glyphTracker.numClasses + 1] = 1.0f; // Set a dummy dst value for sin(angle)
                classDst[glyphTracker.numClasses - 1] = 1.0f; // Assign the slider class slot
                fingertipGlyph.initFromData(raw_fingerPos, classDst, glyphTracker.numClasses, currentTime, timestamp);
                break;
            default:
                break;
        }

        // We need to convert tracked glyphs back to network data format
        convertToNetworkData(trackedGlyphs, networkData, glyphTracker);

        // We return the original data structure with the modified detections plus glyph IDs
        return networkData;
    }

    public static void reset() {
        slider = null;
    }
}
