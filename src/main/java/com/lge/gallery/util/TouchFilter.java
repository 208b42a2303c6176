/*
 * Smooths one coordinate of a touch stream and builds an output position by adding a filtered step
 * to the previous output. Callers run initAndFiltering on the first sample, then filtering on each
 * later one, read getOutput or getOutputPrev, and call finish at the end, after which filtering
 * only copies its input. A ten-sample smoothed history feeds a weighted sum whose length,
 * touchStateCount, grows while the touch moves and stays short at rest. A three-sample raw history
 * decides between the move and stop states.
 */
package com.lge.gallery.util;

public class TouchFilter {
    public static final int TOUCH_STATE_STOP = 0;
    public static final int TOUCH_STATE_MOVE = 1;

    public static final float SCALE_FACTOR = 1.05f;

    private final float NOISE_SPRING_COEF = 1.0f;
    private final float NOISE_DAMPING_COEF = 5.0f;
    /**
     * The three weights add up to 1.0, so a steady input passes through the noise blend unchanged.
     */
    private final float NOISE_REDUCTION_COEF_1 = 0.11764706f;
    private final float NOISE_REDUCTION_COEF_2 = 1.1764706f;
    private final float NOISE_REDUCTION_COEF_3 = -0.29411766f;
    public static final float STOP_DIAMETER = 10.0f; // pixel

    public static final float INITIAL_MAX_OFFSET = 40.0f;
    public static final int INPUT_ARRAY_SIZE = 10;

    public static final int ARRAY_SIZE = 3;

    public static final int INPUT_DIFF_SAMPLE_DISTANCE = 3;

    /**
     * Coefficient sets of length 1 to 10, chosen by touchStateCount; the last entry of each set
     * weights the newest sample.
     */
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_1 = {0.0f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_2 = {-1.0f, 1.0f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_3 = {-0.5f, 0.0f, 0.5f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_4 = {-0.05f, -0.35f, -0.15f, 0.55f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_5 = {0.083333f, -0.666667f, 0.000000f, 0.666667f, -0.083333f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_6 = {0.125000f, -0.139286f, -0.242857f, -0.185714f, 0.032143f, 0.410714f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_7 = {0.130952f, -0.071429f, -0.178571f, -0.190476f, -0.107143f, 0.071429f, 0.345238f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_8 = {0.125000f, -0.029762f, -0.125000f, -0.160714f, -0.136905f, -0.053571f, 0.089286f, 0.291667f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_9 = {0.115152f, -0.004545f, -0.085281f, -0.127056f, -0.129870f, -0.093723f, -0.018615f, 0.095454f,
            0.248485f};
    private static final float[] SAV_GOL_DERIVATE_FILTER_COEF_ORDER_10 = {0.104545f, 0.010606f, -0.056818f, -0.097727f, -0.112121f, -0.100000f, -0.061364f, 0.003788f, 0.095455f,
            0.213636f};

    private static final int MAX_TOTAL_ACCEL_COUNT = 10;
    /**
     * Indexed by touchStateCount - 2, so only counts 2 to 6 boost the step, from 1.5 at count 2
     * down to 1.02 at count 6.
     */
    private static final float[] ACCEL_COEF = { 1.5f, 1.32f, 1.18f, 1.08f, 1.02f };

    public float[] input = new float[INPUT_ARRAY_SIZE];
    public float[] inputRaw = new float[ARRAY_SIZE];
    private float[] output = new float[ARRAY_SIZE];

    private int touchState;
    private int touchStateCount;
    private int mTotalAccelCount;
    public boolean initialized = false;

    public boolean mLowFilterOrderMode = false;
    public final int MAX_ORDER_WHEN_LOW_FILTER_ORDER_MODE = 8;

    /**
     * Fills every history slot with the first sample so the first weighted sums see no jump. It
     * also starts in the move state with count 1 and clears the boost total.
     */
    public void initAndFiltering(float input) {
        int i = 0;
        for (i = 0; i < INPUT_ARRAY_SIZE; i++) {
            this.input[i] = input;
        }
        for (i = 0; i < ARRAY_SIZE; i++) {
            this.inputRaw[i] = input;
            this.output[i] = input;
        }
        touchState = TOUCH_STATE_MOVE; // initially move
        touchStateCount = 1;
        mTotalAccelCount = 0;

        initialized = true;
    }

    /**
     * Moves entries one slot toward index 0, dropping the newest; for the raw and output histories
     * only slot 0 changes, taking the previous value, and the tail slots of each history keep
     * theirs.
     */
    public void undo() {
        int i = 0;
        for (i = 0; i < INPUT_ARRAY_SIZE - 2; i++) {
            this.input[i] = this.input[i + 1];
        }
        for (i = 0; i < ARRAY_SIZE - 2; i++) {
            this.inputRaw[i] = this.inputRaw[i + 1];
            this.output[i] = this.output[i + 1];
        }
    }

    public void filtering(float input, float diff) {
        int i = 0;

        // Before initAndFiltering or after finish, both output slots take the raw input, so
        // getOutput and getOutputPrev return the same value.
        if (initialized == false) {
            this.output[0] = input;
            this.output[1] = input;
            return;
        }
        for (i = INPUT_ARRAY_SIZE - 1; i > 0; i--) {
            this.input[i] = this.input[i - 1];
        }
        this.input[0] = input;
        // The blend applies only at rest, when the ten-sample span is under 3 px. For example,
        // prior values of 100 and 100 with a new 101 give about 100.12 instead of 101.
        if (!mLowFilterOrderMode && Math.abs(this.input[0] - this.input[INPUT_ARRAY_SIZE - 1]) < INPUT_DIFF_SAMPLE_DISTANCE
                && touchState == TOUCH_STATE_STOP) {
            this.input[0] = NOISE_REDUCTION_COEF_1 * input + NOISE_REDUCTION_COEF_2 * this.input[1] + NOISE_REDUCTION_COEF_3 * this.input[2];
        }

        // Raw and output histories shift only when the sample changes; a repeated identical value
        // recomputes output[0] from the same output[1] instead of advancing.
        if (Float.compare(input, this.inputRaw[0]) != 0) {
            for (i = ARRAY_SIZE - 1; i > 0; i--) {
                this.inputRaw[i] = this.inputRaw[i - 1];
                this.output[i] = this.output[i - 1];
            }
            this.inputRaw[0] = input;

            if (touchState == TOUCH_STATE_MOVE) {
                // Switches to stop when the last three raw samples stay within 10 px and the
                // caller's diff is under 10 px; the count is capped at 4 so a short filter applies
                // at rest.
                if (!mLowFilterOrderMode && Math.abs(this.inputRaw[0] - this.inputRaw[ARRAY_SIZE - 1]) < STOP_DIAMETER && Math.abs(diff) < STOP_DIAMETER) {
                    touchState = TOUCH_STATE_STOP;
                    touchStateCount = Math.min(touchStateCount, 4);
                }
            } else {
                // Returns to move once the newest raw sample is more than 10 px from the one
                // before, restarting the count at 1.
                if (Math.abs(this.inputRaw[0] - this.inputRaw[ARRAY_SIZE - 2]) > STOP_DIAMETER) {
                    touchState = TOUCH_STATE_MOVE;
                    touchStateCount = 1;
                }
            }
        }

        // After this step the count is at least 2, so the zero-only first set never feeds the sum.
        if (mLowFilterOrderMode) {
            touchStateCount = Math.min(touchStateCount + 1, MAX_ORDER_WHEN_LOW_FILTER_ORDER_MODE);
        } else {
            if (touchState == TOUCH_STATE_MOVE) {
                touchStateCount = Math.min(touchStateCount + 1, INPUT_ARRAY_SIZE);
            } else {
                touchStateCount = Math.min(touchStateCount + 1, 4);
            }
        }

        float filterd = 0.0f;
        float[] filterCoeff = selectFilterCoeff(touchStateCount);
        for (i = 0; i < touchStateCount; i++) {
            // With count 2 the set {-1, 1} gives 1.05 * (input[0] - input[1]); a previous 90 and a
            // newest 100 give a step of 10.5.
            filterd += (this.input[i]) * filterCoeff[touchStateCount - i - 1] * SCALE_FACTOR;
        }

        // The boost applies only while moving, at counts 2 to 6, and while mTotalAccelCount is
        // under 10, so a step of 10.5 at count 2 becomes 15.75. Each sample at count 6 adds one to
        // the total, and after ten of them no boost happens until initAndFiltering resets it.
        if (Float.compare(mTotalAccelCount, MAX_TOTAL_ACCEL_COUNT) < 0 && touchStateCount > 1 && touchStateCount < 7 && touchState == TOUCH_STATE_MOVE) {
            filterd *= ACCEL_COEF[touchStateCount - 2];
            if (touchStateCount == 6) {
                mTotalAccelCount = Math.min(mTotalAccelCount + 1, MAX_TOTAL_ACCEL_COUNT);
            }
        }

        // The output accumulates steps, so it is a running position built from the previous output
        // rather than the smoothed input itself.
        this.output[0] = this.output[1] + filterd;
    }

    public float getOutput() {
        return this.output[0];
    }

    public float getOutputPrev() {
        return this.output[1];
    }

    public void finish() {
        initialized = false;
    }

    /**
     * Any order outside 1 to 10 gets the ten-entry set.
     */
    private float[] selectFilterCoeff(int order) {
        switch (order) {
        case 1:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_1;
        case 2:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_2;
        case 3:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_3;
        case 4:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_4;
        case 5:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_5;
        case 6:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_6;
        case 7:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_7;
        case 8:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_8;
        case 9:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_9;
        case 10:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_10;
        default:
            return SAV_GOL_DERIVATE_FILTER_COEF_ORDER_10;
        }
    }
}
