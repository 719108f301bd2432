package unnamed;

/**
 * Bounce easing in (t, b, c, d) form: time t within duration d moves a value that starts at b by a
 * change of c.
 */
public class BounceEasing {
    public static float easeIn(float t, float b, float c, float d) {
        return c - easeOut(d - t, 0, c, d) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        if (t < 1 / 2.75f) {
            return c * (7.5625f * t * t) + b;
        } else if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return c * (7.5625f * t * t + 0.75f) + b;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return c * (7.5625f * t * t + 0.9375f) + b;
        }
        t -= 2.625f / 2.75f;
        return c * (7.5625f * t * t + 0.984375f) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t < d / 2) {
            return easeIn(t * 2, 0, c, d) * 0.5f + b;
        }
        return easeOut(t * 2 - d, 0, c, d) * 0.5f + c * 0.5f + b;
    }
}
