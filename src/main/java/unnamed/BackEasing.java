package unnamed;

/**
 * Back (overshooting) easing in (t, b, c, d) form: time t within duration d moves a value that starts at b by a
 * change of c.
 */
public class BackEasing {
    public static float easeIn(float t, float b, float c, float d) {
        float s = 1.70158f;
        t /= d;
        return c * t * t * ((s + 1) * t - s) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        float s = 1.70158f;
        t = t / d - 1;
        return c * (t * t * ((s + 1) * t + s) + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        float s = 1.70158f * 1.525f;
        t /= d / 2;
        if (t < 1) {
            return c / 2 * (t * t * ((s + 1) * t - s)) + b;
        }
        t -= 2;
        return c / 2 * (t * t * ((s + 1) * t + s) + 2) + b;
    }
}
