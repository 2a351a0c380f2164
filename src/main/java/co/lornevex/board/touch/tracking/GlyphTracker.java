package co.lornevex.board.touch.tracking;

import co.lornevex.board.BuildConfig;
import co.lornevex.board.touch.TouchLatencyProfiler;
import co.lornevex.board.touch.detection.Detections;
import co.lornevex.board.util.ScreenConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * As new hand-detection frames come in, GlyphTracker matches the detected candidate glyphs
 * against the glyphs it is already tracking, updates their state, and emits
 * BoardContactEvents for the changes it observes.
 *
 * Two matching strategies are available: a grid-bucketed correspondence list scored by
 * distance and class distribution (default), and per-class correspondence matrices scored
 * by distance only (fast mode).
 */
public class GlyphTracker {

    protected final TrackerParameters params;

    /** If 'true', matching uses 'buildCorrespondenceMatrices' and 'pickMatches(ArrayList)'
     * instead of 'buildCorrespondenceList' and 'pickMatches(List)'. */
    private boolean useFastMode;

    /** Glyphs currently being tracked. */
    private ArrayList<Glyph> glyphs;

    /** Number of glyph classes handled by this GlyphTracker. */
    protected int numClasses;

    // Offsets for the 3x3 neighborhood of a grid cell.
    private static final int[][] NBOFFSETS = {{-1,-1}, {-1,0}, {-1,1},
                                              { 0,-1}, { 0,0}, { 0,1},
                                              { 1,-1}, { 1,0}, { 1,1}};

    /** A pool of recycled candidate glyphs so the tracker can avoid allocating new ones every frame. */
    private final ArrayList<Glyph> candidatePool = new ArrayList<>();

    /**
     * A tracker that links Detections to physical glyphs.
     *
     * @param params tracker parameters (correlation thresholds, energy, etc.).
     * @param numClasses number of glyph classes.
     */
    public GlyphTracker(TrackerParameters params, int numClasses) {
        // NEXT_ID is a static field on Glyph, so building any tracker restarts glyph IDs at 0 for
        // every tracker in the process.
        Glyph.NEXT_ID = 0;
        this.numClasses = numClasses;
        this.params = params;
        this.useFastMode = params.enableFastMode;
        this.glyphs = new ArrayList<>();
    }


    /**
     * Read only inside process(), so a change applies from the next frame on.
     */
    public void setFastMode(boolean fastMode) {
        this.useFastMode = fastMode;
    }

    /**
     * Returns a shallow copy of the current glyph list, filtered to only include
     * glyphs in state 2 or 3.
     *
     * The list is freshly allocated, but the Glyph objects inside it are
     * not deep-cloned (they're the same live objects used internally by the tracker).
     *
     * @return list of glyphs in state 2 or 3 at the time of the call; empty if none, never null
     */
    public ArrayList<Glyph> getGlyphs() {
        // Glyphs in state 1 (not yet confirmed) are left out, as are state 4 glyphs, which
        // processGlyphs has already dropped.
        ArrayList<Glyph> shallowCopy = new ArrayList<>();
        for (Glyph g : glyphs) {
            if (g.state != Glyph.STATE_ACTIVE && g.state != Glyph.STATE_HALTED) {
                continue;
            }
            shallowCopy.add(g);
        }
        return shallowCopy;
    }


    /**
     * Builds a list of plausible glyph-to-candidate matches for the current frame.
     *
     * The 60x106 grid is divided into cells of 8x8. For each real glyph, we check the
     * 3x3 neighborhood of cells around its position (i.e. the cell it's in plus its
     * eight adjacent cells) and collect all candidates living in those cells as possible
     * match partners. This avoids comparing every glyph to every candidate each frame.
     *
     * Each resulting (real, candidate) pair is then scored by two criteria:
     *   - how close their positions are (distance correlation probability)
     *   - how similar their class distributions are (distribution correlation)
     * Pairs that don't clear minimum thresholds for either criterion are discarded.
     * The rest are sorted highest-probability first for use in match selection.
     *
     * @param rGlyphs  all currently tracked glyphs
     * @param cGlyphs  candidate glyphs from the current hand-detection frame
     * @return an ArrayList of GlyphPair objects sorted by corrProb descending
     */
    public ArrayList<GlyphPair> buildCorrespondenceList(List<Glyph> rGlyphs, List<Glyph> cGlyphs) {
        // Divide the grid into square cells to limit pairing checks to nearby glyphs.
        final int bucketSize = 8;
        // ceil(60 / 8) = 8 rows and ceil(106 / 8) = 14 columns, so the last row and column cover
        // partial cells.
        final int bucketsRows = (int) Math.ceil((double) ScreenConstants.TOUCHGRIDHEIGHT / bucketSize);
        final int bucketsCols = (int) Math.ceil((double) ScreenConstants.TOUCHGRIDWIDTH / bucketSize);

        // Create an empty 2D grid of buckets. Each bucket collects candidate glyphs
        // that fall within the same region, so we don't need to measure distance
        // from every real glyph to every candidate glyph every frame.
        @SuppressWarnings("unchecked")
        LinkedList<Glyph>[][] bucketGrid = new LinkedList[bucketsRows][bucketsCols];

        // Initialize each cell in the grid with an empty list.
        for (int i = 0; i < bucketsRows; i++) {
            for (int j = 0; j < bucketsCols; j++) {
                bucketGrid[i][j] = new LinkedList<>();
            }
        }

        // For each real glyph, determine which bucket it belongs to.
        // Store that bucket's coordinates inside the glyph itself so we can
        // reuse this information later without recalculating it.
        for (Glyph g : rGlyphs) {
            float[] pos = g.positionTracker.getPosition();
            // The cast truncates toward zero, e.g. a position of 59.9 maps to row 7. Real glyph
            // cells are bounds-checked later, so cells outside the grid only lose neighbors.
            g.bucketGridCoord[0] = (int)(pos[0] / bucketSize);
            g.bucketGridCoord[1] = (int)(pos[1] / bucketSize);
        }

        // For each candidate glyph, determine which bucket contains it.
        // Add it to that bucket's list. Later, when a real glyph checks its
        // bucket and the surrounding buckets, it can find candidate glyphs
        // without scanning every candidate.
        for (Glyph g : cGlyphs) {
            float[] pos = g.positionTracker.getPosition();
            // Candidate cells are not bounds-checked: the row must come out in 0..7 and the column
            // in 0..13, otherwise the add below throws.
            g.bucketGridCoord[0] = (int)(pos[0] / bucketSize);
            g.bucketGridCoord[1] = (int)(pos[1] / bucketSize);
            bucketGrid[g.bucketGridCoord[0]][g.bucketGridCoord[1]].add(g);
        }

        // Build a list of potential matches between real glyphs and candidate glyphs.
        // For every real glyph, we only search its own bucket plus the eight
        // neighboring buckets. This keeps the search limited to glyphs that are
        // close enough to plausibly match.
        ArrayList<GlyphPair> neighborList = new ArrayList<>(100);
        for (Glyph gReal : rGlyphs) {
            for (int nbIdx = 0; nbIdx < 9; nbIdx++) {
                // NBOFFSETS is symmetric, so subtracting an offset visits the same nine cells as
                // adding it.
                int row = gReal.bucketGridCoord[0] - NBOFFSETS[nbIdx][0];
                int col = gReal.bucketGridCoord[1] - NBOFFSETS[nbIdx][1];
                // Check bounds: row and col must be within the grid dimensions
                if (row < 0 || col < 0 || row >= bucketsRows || col >= bucketsCols) continue;
                for (Glyph gCand : bucketGrid[row][col]) {
                    // A candidate can be paired with several real glyphs here. Pairs stay
                    // many-to-many until pickMatches.
                    neighborList.add(new GlyphPair(gReal, gCand));
                }
            }
        }

        // For each nearby real/candidate pair, compute how likely they are to
        // represent the same glyph.
        //
        // We evaluate two signals:
        // 1. Spatial proximity: how close their positions are.
        // 2. Class-distribution similarity: how closely their predicted
        //    class distributions agree.
        //
        // If the distance correlation probability is too low, the class
        // distributions are not compared at all.
        //
        // Multiply the two probabilities together and keep the result as corrProb.
        for (GlyphPair gp : neighborList) {
            float distProb = gp.g0.getDistanceCorrProb(gp.g1, params.distanceCorrelationSTD);
            float classProb = 0;
            // Distribution correlation is only computed for pairs that are close enough. Below 0.1
            // distance probability the pair's product stays 0.
            if (distProb > 0.1f){
                // Ensure the class distributions match well enough to be a plausible match of the same glyph
                classProb = gp.g0.getDistributionCorrProb(gp.g1);
                // A weak class agreement zeroes the whole product. For example, distProb 0.9 with
                // classProb 0.5 gives 0, not 0.45.
                if (classProb < 0.6f){
                    classProb = 0;
                }
            }
            gp.corrProb = distProb * classProb;
        }

        // Keep only relatively strong correspondence candidates.
        //
        // The 0.4 threshold filters weak associations before sorting.
        ArrayList<GlyphPair> corrList = new ArrayList<>(neighborList.size());
        for (GlyphPair gp : neighborList) {
            // The comparison is strict, so zeroed pairs never survive. As an example, distProb 0.5
            // times classProb 0.7 gives 0.35, which is also dropped.
            if (gp.corrProb > 0.4f) {
                corrList.add(gp);
            }
        }

        // Sort candidate correspondences from highest probability to lowest.
        //
        // This allows the matching algorithm to consider the most likely
        // real/candidate pairs first when assigning one-to-one matches.
        corrList.sort(new Comparator<GlyphPair>() {
            @Override
            public int compare(GlyphPair p1, GlyphPair p2) {
                // Arguments are swapped (p2 before p1) to get descending order. pickMatches(List)
                // depends on this order.
                return Float.compare(p2.corrProb, p1.corrProb);
            }
        });

        return corrList;
    }

    /**
     * Builds correspondence matrices for the current frame.
     *
     * This is the alternative matching method to buildCorrespondenceList, used when fast
     * mode is enabled. Instead of organizing potential matches by grid buckets, it groups
     * glyphs by class and computes a correspondence matrix for each class.
     *
     * For each class, the tracked glyphs are compared against the candidates
     * to determine how likely each glyph corresponds to each candidate glyph.
     *
     * Only distance-based proximity is used here (see getDistanceCorrProbFastMode);
     * distribution correlation is not considered.
     *
     * @param rGlyphs current tracker glyphs
     * @param cGlyphs new candidate glyphs from this frame
     * @return list containing grouped glyphs and correspondence matrices
     */
    private ArrayList<Object> buildCorrespondenceMatrices(List<Glyph> rGlyphs, List<Glyph> cGlyphs) {

        // Group tracked glyphs and candidate glyphs by class so correspondences
        // are only computed between glyphs of the same class.
        ArrayList<ArrayList<Glyph>> rgByClass = new ArrayList<>(numClasses);
        ArrayList<ArrayList<Glyph>> cgByClass = new ArrayList<>(numClasses);
        ArrayList<float[][]> corrMatrices = new ArrayList<>();

        for (int i = 0; i < numClasses; i++){
            rgByClass.add(new ArrayList<Glyph>(numClasses));
            cgByClass.add(new ArrayList<Glyph>(numClasses));
        }

        for (Glyph rg : rGlyphs){
            // classLabel must lie in 0..numClasses-1, or get() throws.
            rgByClass.get(rg.classLabel).add(rg);
        }
        for (Glyph cg : cGlyphs){
            cgByClass.get(cg.classLabel).add(cg);
        }

        // For each class, compute a correspondence matrix between its glyphs and candidates.
        for (int classID = 0; classID < numClasses; classID++){
            int numR = rgByClass.get(classID).size();
            int numC = cgByClass.get(classID).size();
            float[][] corrMatrix = new float[numR][numC];
            for (int r = 0; r < numR; r++){
                for (int c = 0; c < numC; c++){
                    Glyph g0 = rgByClass.get(classID).get(r);
                    Glyph g1 = cgByClass.get(classID).get(c);
                    // This uses a fixed 30f where the list path uses
                    // params.distanceCorrelationSTD. Class distributions are not compared here.
                    corrMatrix[r][c] = g0.getDistanceCorrProbFastMode(g1, 30f);
                }
            }
            // A matrix is added for every class, even an empty 0xN one, so a list index equals the
            // class ID.
            corrMatrices.add(corrMatrix);
        }

        // Package the grouped glyphs and their per-class correspondence matrices together
        // so later matching logic can iterate through classes and choose final matches.
        ArrayList<Object> result = new ArrayList<>(3);
        // The order 0, 1, 2 is fixed: pickMatches(ArrayList) reads the entries by these positions.
        result.add(rgByClass);
        result.add(cgByClass);
        result.add(corrMatrices);
        return result;
    }


    /**
     * Converts raw hand detection output into candidate glyph objects.
     *
     * Each detection represents a possible glyph found by the hand detection network.
     *
     * These glyphs are temporary. If they are later matched with existing real glyphs,
     * their data is merged into those glyphs. Unmatched candidates become new tracked
     * glyphs in convertCandidateGlyphs().
     *
     * @param detections raw positions and distributions produced by hand detection
     * @param frameTime current frame time in milliseconds
     * @param frameTimestampNs frame timestamp in nanoseconds
     * @return candidate glyphs generated from this frame
     */
    public ArrayList<Glyph> createCandidateGlyphs(Detections detections, long frameTime, long frameTimestampNs) {
        ArrayList<Glyph> candGlyphs = new ArrayList<>();

        // When jagged centers are present they take precedence and the flat arrays are ignored.
        if (detections.centers != null) {
            // Jagged representation.
            float[][] centers = detections.centers;
            float[][] dists   = detections.distributions;
            // Without distributions no candidates are made. Each center needs a matching row in
            // dists.
            if (dists == null) return candGlyphs;
            for (int gIdx = 0; gIdx < centers.length; gIdx++) {
                Glyph glyph = obtainCandidate();
                glyph.initFromData(centers[gIdx], dists[gIdx], numClasses, frameTime, frameTimestampNs);
                candGlyphs.add(glyph);
            }
            return candGlyphs;
        }

        // Flat path: reads directly from the flat arrays.
        int n = detections.numDetections;
        if (n == 0) return candGlyphs;
        // Each detection occupies numClasses + 3 floats in distributionsFlat and 2 in centersFlat.
        // With 5 classes, detection 2 starts at offset 16 and its center at offset 4.
        int stride = detections.numClasses + 3;
        for (int i = 0; i < n; i++) {
            Glyph glyph = obtainCandidate();
            glyph.initFromDataFlat(
                    detections.centersFlat,       i * 2,
                    detections.distributionsFlat, i * stride,
                    numClasses, frameTime, frameTimestampNs);
            candGlyphs.add(glyph);
        }
        return candGlyphs;
    }

    // Candidate pool management: reduces GC by recycling candidate glyphs that were not promoted.


    private Glyph obtainCandidate() {
        final int n = candidatePool.size();
        if (n == 0) {
            // ID -2 marks a glyph as a candidate. recycleCandidates relies on this value.
            return new Glyph(-2, numClasses, params);
        }
        // Taking from the end of the list avoids shifting the remaining elements.
        Glyph g = candidatePool.remove(n - 1);
        // If the pooled glyph was built for a different number of classes, discard it.
        if (g.classDst.length != numClasses) {
            return new Glyph(-2, numClasses, params);
        }
        g.resetForCandidate();
        return g;
    }

    private void recycleCandidates(ArrayList<Glyph> cGlyphs) {
        final int n = cGlyphs.size();
        for (int i = 0; i < n; i++) {
            Glyph g = cGlyphs.get(i);
            // Only recycle glyphs that were never promoted to real glyphs (ID stays -2).
            if (g.ID == -2) {
                candidatePool.add(g);
            }
        }
    }

    /**
    * Chooses final matches between newly detected candidates and existing tracked glyphs
    * using the per-class correspondence matrices (fast mode).
    *
    * For each class, the strongest remaining correspondence is picked repeatedly until
    * none is left. For each match, the tracked glyph and the candidate point to each other,
    * and the tracked glyph records the probability of the match.
    *
    * @param input the output of buildCorrespondenceMatrices: [0] tracked glyphs by class,
    *              [1] candidate glyphs by class, [2] the per-class correspondence matrices.
    */
    @SuppressWarnings("unchecked")
    public void pickMatches(ArrayList<Object> input){
        ArrayList<ArrayList<Glyph>> rGByClass = (ArrayList<ArrayList<Glyph>>)input.get(0);
        ArrayList<ArrayList<Glyph>> cGByClass = (ArrayList<ArrayList<Glyph>>)input.get(1);
        ArrayList<float[][]> corrMatrices = (ArrayList<float[][]>)input.get(2);

        // Clear previous match information
        for (Glyph g : glyphs){
            g.matchedGlyph = null;
        }

        // Match glyphs class by class.
        for (int classID = 0; classID < numClasses; classID++){
            int numR = rGByClass.get(classID).size();
            int numC = cGByClass.get(classID).size();
            // Trivial continue if there is nothing to match
            if (numR == 0 || numC == 0){
                continue;
            }

            // Repeatedly select the strongest remaining correspondence until no valid matches remain.
            float[][] corrMatrix = corrMatrices.get(classID);
            // Each pass zeroes at least the chosen positive cell, so the loop ends after at most
            // min(numR, numC) matches.
            while (true){
                int[] maxIndex = findMaxIndex(corrMatrix);
                if (maxIndex == null){
                    break;
                }
                int row = maxIndex[0];
                int col = maxIndex[1];
                // The value is read before its row and column are zeroed below.
                float matchValue = corrMatrix[row][col];
                // Zero out the matched row and column so that neither the same tracked glyph
                // nor the same candidate glyph can be selected again. This prevents a one-to-many association.
                for (float[] rowArr : corrMatrix){
                    rowArr[col] = 0;
                }
                // Together with the column loop above, this removes both glyphs from further
                // selection in this class.
                Arrays.fill(corrMatrix[row], 0);

                // Record the match directly on the corresponding glyph objects.
                // g0 represents the existing tracked glyph and g1 represents the matched candidate glyph for this frame.
                Glyph g0 = rGByClass.get(classID).get(row);
                Glyph g1 = cGByClass.get(classID).get(col);
                g0.matchedGlyph = g1;
                g0.matchedGlyphProb = matchValue;
                g1.matchedGlyph = g0;
            }
        }
    }

    /**
     * Standard per-pair matching: assigns candidates to tracked glyphs
     * using a single sorted GlyphPair list (the {@code buildCorrespondenceList} output).
     * The pair list is already sorted by descending corrProb, so a greedy
     * first-come-first-served pass assigns the best pairs first.
     *
     * @param pairs sorted correspondence pair list from buildCorrespondenceList
     */
    public void pickMatches(List<GlyphPair> pairs) {
        // The greedy check below treats a null matchedGlyph as free, so stale matches would block
        // new pairings.
        for (Glyph g : glyphs) {
            g.matchedGlyph = null;
        }
        // Since the pair list is sorted by probability, we can greedily assign the best matches
        for (GlyphPair gp : pairs) {
            // Only the tracked side records a probability. The candidate gets a back-reference
            // only.
            if (gp.g0.matchedGlyph == null && gp.g1.matchedGlyph == null) {
                gp.g0.matchedGlyph = gp.g1;
                gp.g1.matchedGlyph = gp.g0;
                gp.g0.matchedGlyphProb = gp.corrProb;
            }
        }
    }


    /** 
     * Finds the largest positive value in a 2D correspondence matrix.
     * 
     * @param matrix a 2D float array in which larger values represent stronger matches.
     * @return an int[] array containing the row and column index of the largest value, or null if no value is above 0.
     */
    public int[] findMaxIndex(float[][] matrix){
        int rowIndex = -1;
        int colIndex = -1;
        float maxValue = 0;
        // Only values strictly above 0 count, so negative and NaN cells never match. Ties keep the
        // first cell in row-major order. An empty matrix returns null.
        for (int i=0; i < matrix.length; i++){
            for (int j=0; j < matrix[i].length; j++){
                float value = matrix[i][j];
                if (value > maxValue){
                    maxValue = value;
                    rowIndex = i;
                    colIndex = j;
                }
            }
        }
        if (rowIndex == -1){
            return null;
        }
        else {
            return new int[]{rowIndex, colIndex};
        }
    }


    /**
     * Updates tracked glyph state based on the outcome of the most recent
     * pickMatches call and returns all newly triggered board contact events.
     *
     * <p>This method runs the temporal state-machine step of the tracker.
     * <ul>
     *   <li>Glyphs with a match merge candidate data into their state.</li>
     *   <li>Glyphs with no match lose energy or change state.</li>
     *   <li>When a glyph in state 1 gains enough energy it moves to state 2 and an event of type 1 is emitted.</li>
     *   <li>Glyphs that end up in state 4 are discarded from the active list.</li>
     * </ul>
     *
     * @return list of events that occurred this step
     */
    public LinkedList<BoardContactEvent> processGlyphs(){
        ArrayList<Glyph> updatedRGlyphs = new ArrayList<>();
        LinkedList<BoardContactEvent> evList = new LinkedList<>();
        for (Glyph glyph : glyphs){
            switch(glyph.state){
                // State 1: newly born glyph, not yet confirmed
                case Glyph.STATE_EVOLVING:
                {
                    if (glyph.matchedGlyph == null){
                        // A state 1 glyph dies without an event, since no add event was emitted
                        // for it.
                        glyph.energy--;
                        // Insufficient support: declare dead
                        if (glyph.energy == 0){
                            glyph.state = Glyph.STATE_DEAD;
                        }
                    }
                    else {
                        glyph.mergeWithGlyph(glyph.matchedGlyph, params.classLockSteps, params.alphaDist);
                        // Gain energy and promote to state 2 if sufficiently supported
                        glyph.energy++;
                        int energyThresh;
                        // The label is checked after the merge, which may change it. Energy starts
                        // at birthEnergy, so a class 0 glyph is promoted on its first match.
                        // Another class with birthEnergy 2 and maxEnergy 5 needs a net 3 matches.
                        if (glyph.classLabel == 0){
                            energyThresh = params.birthEnergy;
                        }
                        else {
                            energyThresh = params.maxEnergy;
                        }
                        // Sufficient support -> add event
                        if (glyph.energy >= energyThresh){
                            glyph.state = Glyph.STATE_ACTIVE;
                            evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_BEGAN));
                        }
                    }
                    break;
                }
                // State 2: confirmed glyph that was matched in the previous frame
                case Glyph.STATE_ACTIVE:
                {
                    // No match this frame: move to state 3, or die right away for class 0
                    if (glyph.matchedGlyph == null){
                        // Non-zero classes keep the energy set on their last match and start
                        // losing it only in state 3.
                        glyph.state = Glyph.STATE_HALTED;
                        if (glyph.classLabel == 0){
                            glyph.state = Glyph.STATE_DEAD;
                            evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_ENDED));
                        }
                        break;
                    }
                    // Pose and touch state are captured before the merge so they can be compared
                    // after it.
                    float[] xy = glyph.positionTracker.getPosition();
                    float rotDeg = glyph.rotationTracker.getRotationDeg();
                    // Get previous touch status
                    boolean prevTouch = glyph.touchTracker.isTouched();
                    // Get previous class label
                    int prevClassLabel = glyph.classLabel;
                    // Merge detection data in (match assigned by pickMatches())
                    glyph.mergeWithGlyph(glyph.matchedGlyph, params.classLockSteps, params.alphaDist);
                    // On a class change, emit a remove event for the old class and an add event for the new one
                    if (prevClassLabel != glyph.classLabel){
                        int currentLabelHolder = glyph.classLabel;
                        // The old label is restored briefly so the type 3 event is built while the
                        // glyph carries the old class. The type 1 event then carries the new
                        // class.
                        glyph.classLabel = prevClassLabel;
                        evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_ENDED));
                        glyph.classLabel = currentLabelHolder;
                        evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_BEGAN));
                    }
                    boolean touchChanged = prevTouch != glyph.touchTracker.isTouched();
                    // Reset energy
                    glyph.energy = glyph.classLabel == 0 ? params.birthEnergy : params.maxEnergy;
                    // If pose changed, emit a movement event
                    if (!glyph.hasSamePose(xy, rotDeg)){
                        evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_MOVED));
                    }
                    // Else if touch state changed, emit a touch event
                    else if (touchChanged){
                        evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_STATIONARY));
                    }
                    break;
                }
                // State 3: confirmed glyph that was not matched in a previous frame
                case Glyph.STATE_HALTED:
                {
                    if (glyph.matchedGlyph == null){
                        // With maxEnergy 5, a glyph missed from state 2 enters state 3 at energy
                        // 5. It is removed on the 6th consecutive missed frame.
                        glyph.energy--;
                        // Energy used up: the glyph is removed
                        if (glyph.energy <= 0){
                            glyph.state = Glyph.STATE_DEAD;
                            evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_ENDED));
                        }
                    }
                    else {
                        // Matched again: merge data in and go back to state 2
                        int prevClassLabel = glyph.classLabel;
                        glyph.mergeWithGlyph(glyph.matchedGlyph, params.classLockSteps, params.alphaDist);
                        if (prevClassLabel != glyph.classLabel){
                            int currentLabelHolder = glyph.classLabel;
                            glyph.classLabel = prevClassLabel;
                            evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_ENDED));
                            glyph.classLabel = currentLabelHolder;
                            evList.add(new BoardContactEvent(glyph, BoardContactEvent.BC_PHASE_BEGAN));
                        }
                    // Energy is reset to maxEnergy for every class here, unlike state 2, which
                    // uses birthEnergy for class 0. No pose event is emitted on rematch.
                    glyph.energy = params.maxEnergy;
                    glyph.state = Glyph.STATE_ACTIVE;
                    }
                    break;
                }
            }
            if (glyph.state != Glyph.STATE_DEAD){
                updatedRGlyphs.add(glyph);
            }
        }
        // The list is replaced, not modified in place, so lists returned earlier by getGlyphs are
        // unaffected.
        glyphs = updatedRGlyphs;
        return evList;
    }

    /**
     * Promotes unmatched candidate glyphs into newly tracked glyphs.
     *
     * Candidate glyphs that were not matched to an existing tracked glyph
     * are interpreted as newly born glyphs and are added to the active set in state 1.
     *
     * @param cGlyphs candidate glyphs generated from the current frame.
     */
    public void convertCandidateGlyphs(List<Glyph> cGlyphs){
        for (Glyph glyph : cGlyphs){
            // Only candidates that were never matched are promoted. They start in state 1 with
            // birthEnergy and take the next shared ID.
            if (glyph.matchedGlyph == null){
                glyph.ID = Glyph.NEXT_ID++;
                glyph.state = Glyph.STATE_EVOLVING;
                glyph.energy = params.birthEnergy;
                glyphs.add(glyph);
            }
        }
    }

    /**
     * Shifts the centers of detections whose most likely class is 0 by half a cell:
     * the first coordinate by -0.5 and the second by +0.5.
     */
    private void addCoordinateOffset(Detections detections) {
        int n = detections.numDetections;
        // Only the flat arrays are shifted. Detections are changed in place, so passing the same
        // object again shifts it again.
        if (n == 0) return;

        int stride = detections.numClasses + 3;
        for (int i = 0; i < n; i++) {
            // The stride comes from detections.numClasses, but the argmax scans the tracker's
            // numClasses entries.
            int label = argMaxRange(detections.distributionsFlat, i * stride, numClasses);
            if (label == 0) {
                detections.centersFlat[i * 2    ] -= 0.5f;
                detections.centersFlat[i * 2 + 1] += 0.5f;
            }
        }
    }


    /**
     * len must be at least 1 because a[offset] is read first. The result is relative to offset,
     * and ties keep the lowest index.
     */
    private static int argMaxRange(float[] a, int offset, int len) {
        float max = a[offset];
        int idx = 0;
        for (int i = 1; i < len; i++) {
            float v = a[offset + i];
            if (v > max) { max = v; idx = i; }
        }
        return idx;
    }

    /**
     * Process a new frame of hand detections, update the tracked glyph state,
     * and collect any contact events created as a result.
     */
    public LinkedList<BoardContactEvent> process(Detections detections, byte[] rawFrame) {
        TouchLatencyProfiler.trackerStart = System.nanoTime();
        long frameTime = System.currentTimeMillis();  // System clock ms time
        // A null frame gets timestamp 0.
        long frameTimestampNs = (detections != null) ? detections.frameTimestampNs : 0L;

        if (detections != null) {
            // The offset is applied to the flat arrays before any jagged copy is made below.
            addCoordinateOffset(detections);
        }

        if (BuildConfig.WITH_SLIDER) {
            if (detections != null) {
                detections.materializeJagged();
            }
            // The slider may replace detections, including with null, so the null checks below
            // follow this call.
            detections = SpyCraftSlider.updateNetResult(rawFrame, detections, this, frameTime, frameTimestampNs);
        }

        for (Glyph glyph : glyphs) {
                glyph.resetMatch();
        }
        LinkedList<BoardContactEvent> glyphEvents = new LinkedList<>();
        if (detections != null) {
            ArrayList<Glyph> cGlyphs = createCandidateGlyphs(detections, frameTime, frameTimestampNs);
            // With either side empty, matching is skipped: every tracked glyph counts as unmatched
            // and every candidate becomes a new glyph.
            if (!glyphs.isEmpty() && !cGlyphs.isEmpty()) {
                if (useFastMode) {
                    ArrayList<Object> corrM = buildCorrespondenceMatrices(glyphs, cGlyphs);
                    pickMatches(corrM);
                }
                else {
                    ArrayList<GlyphPair> corrList = buildCorrespondenceList(glyphs, cGlyphs);
                    pickMatches(corrList);
                }
            }
            // Order matters here. Glyphs are aged before candidates are added, so newborns are not
            // decremented in their first frame. Recycling runs last, so promoted glyphs (ID no
            // longer -2) are not pooled.
            LinkedList<BoardContactEvent> events = processGlyphs();
            glyphEvents.addAll(events);
            convertCandidateGlyphs(cGlyphs);
            recycleCandidates(cGlyphs);
        } else {
            // A null frame is treated as a miss for every tracked glyph.
            glyphEvents.addAll(processGlyphs());
        }

        TouchLatencyProfiler.trackerDone = System.nanoTime();
        return glyphEvents;
    }
}
