/*
 * Elastic easing curves where n is elapsed time, n2 the start value, n3 the total change and n4
 * the duration. Each method returns exactly n2 at n = 0 and n2 + n3 at the end.
 */
package unnamed;

public class ElasticEasing
{
    public static float easeOutElastic(float n, final float n2, final float n3, final float n4) {
        if (n == 0.0f) {
            return n2;
        }
        // n becomes the fraction of n4 that has elapsed. 6.2831855 is 2π, so the sine repeats
        // every 0.3 of n4.
        if ((n /= n4) == 1.0f) {
            return n2 + n3;
        }
        final float n5 = 0.3f * n4;
        return (float)Math.pow(2.0, -10.0f * n) * n3 * (float)Math.sin((n * n4 - n5 / 4.0f) * 6.2831855f / n5) + n3 + n2;
    }
    
    public static float easeInElastic(float n, final float n2, final float n3, final float n4) {
        if (n == 0.0f) {
            return n2;
        }
        if ((n /= n4) == 1.0f) {
            return n2 + n3;
        }
        final float n5 = 0.3f * n4;
        return -(n3 * (float)Math.pow(2.0, 10.0f * (n -= 1.0f)) * (float)Math.sin((n * n4 - n5 / 4.0f) * 6.2831855f / n5)) + n2;
    }
    
    public static float easeInOutElastic(float n, final float n2, final float n3, final float n4) {
        if (n == 0.0f) {
            return n2;
        }
        // n is scaled to the range 0 to 2, so 2 marks the end. Below 1 it follows the in curve and
        // from 1 on the out curve, each at half size, with a period of 0.45 of n4.
        if ((n /= n4 / 2.0f) == 2.0f) {
            return n2 + n3;
        }
        final float n5 = 0.45000002f * n4;
        final float n6 = n5 / 4.0f;
        if (n < 1.0f) {
            return -0.5f * (n3 * (float)Math.pow(2.0, 10.0f * (n -= 1.0f)) * (float)Math.sin((n * n4 - n6) * 6.2831855f / n5)) + n2;
        }
        return n3 * (float)Math.pow(2.0, -10.0f * (n -= 1.0f)) * (float)Math.sin((n * n4 - n6) * 6.2831855f / n5) * 0.5f + n3 + n2;
    }
}
