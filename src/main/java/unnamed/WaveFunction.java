/*
 * Generates a waveform whose frequency varies over the range 0 to 1. insert adds sorted (position,
 * period) control points, normalize rescales the periods and fills the cumulative integral table,
 * and getValue evaluates the chosen shape at the integrated phase. normalize must run after the
 * last insert and before getValue, because insert resets that table to zeros.
 */
package unnamed;

import java.util.Arrays;

public class WaveFunction {
    /**
     * Selects the waveform in getValue; any value other than 1 to 6 gives sine.
     */
    int shape;
    float[] period = new float[0];
    double[] position = new double[0];
    /**
     * Cumulative integral of period at each position, filled only by normalize.
     */
    double hitung[];
    double TWOPI = 2 * Math.PI;

    public void insert(double pos, float p) {
        int n = period.length + 1;
        // An exact match returns that index, so a duplicate goes before the existing point. For
        // example, inserting 0.5 into [0, 1] returns -2, which gives slot 1 and [0, 0.5, 1].
        int p2 = Arrays.binarySearch(position, pos);
        if (p2 < 0) {
            p2 = -p2 - 1;
        }
        position = Arrays.copyOf(position, n);
        period = Arrays.copyOf(period, n);
        hitung = new double[n];
        System.arraycopy(position, p2, position, p2 + 1, n - p2 - 1);
        System.arraycopy(period, p2, period, p2 + 1, n - p2 - 1);
        position[p2] = pos;
        period[p2] = p;
    }

    // Integral of the piecewise-linear period curve from 0 up to pos.
    double interpolate(double pos) {
        if (pos < 0) {
            pos = 0;
        }
        if (pos > 1) {
            pos = 1;
        }
        int p = Arrays.binarySearch(position, pos);
        double ret = 0;
        if (p > 0) {
            ret = hitung[p];
        } else if (p == 0) {
            ret = 0;
        } else {
            p = -p - 1;
            // Between two control points the period is linear, so its integral is added in closed
            // form: with positions [0, 1], periods [4, 8] and pos 0.5, the result is 0 + 4*0.5 +
            // 4*0.25/2 = 2.5.
            double slope = (period[p] - period[p - 1]) / (position[p] - position[p - 1]);
            ret = hitung[p - 1] + (period[p - 1] - position[p - 1] * slope) * (pos - position[p - 1]) +
                slope * (pos * pos - position[p - 1] * position[p - 1]) / 2;
        }
        return ret;
    }


    public double getValue(double pos) {
        switch (shape) {
            case 1: // SQUARE
                return Math.signum((0.5 - interpolate(pos) % 1));

            case 2: // TRIANGLE
                return 1 - Math.abs(((interpolate(pos) * 4 + 1) % 4 - 2));
            case 3: // SAW
                return ((interpolate(pos) * 2 + 1) % 2) - 1;

            case 4: // INV_SAW
                return 1 - (interpolate(pos) * 2 + 1) % 2;
            case 5: // COSINE
                return Math.cos((TWOPI * interpolate(pos)));

            case 6: {
                // A phase of 0.25 gives trisq 0 and a result of 1; a phase of 0 gives trisq -1 and
                // a result of 0.
                double trisq = 1 - Math.abs(interpolate(pos) * 4 % 4 - 2);
                return 1 - trisq * trisq;
            }
            case 0:
            default:
                return Math.sin(TWOPI * interpolate(pos));
        }

    }


    public void normalize() {
        double sum = 0;
        for (int i = 0; i < period.length; i++) {
            sum += period[i];
        }
        double integral = 0;
        for (int i = 1; i < period.length; i++) {
            float average = (period[i - 1] + period[i]) / 2;
            integral += (position[i] - position[i - 1]) * average;
        }
        for (int i = 0; i < period.length; i++) {
            // Scales the curve so that its area equals the sum of the original periods: periods
            // [2, 4] over [0, 1] have a sum of 6 and an area of 3, so they become [4, 8].
            period[i] = (float) (period[i] * (sum / integral));
        }
        hitung[0] = 0;
        for (int i = 1; i < period.length; i++) {
            float average = (period[i - 1] + period[i]) / 2;
            hitung[i] = hitung[i - 1] + average * (position[i] - position[i - 1]);
        }
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    @Override
    public String toString() {
        return "pos =" + Arrays.toString(position) + " period=" + Arrays.toString(period);
    }
}
