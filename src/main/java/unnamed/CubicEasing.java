package unnamed;

/**
 * Cubic easing in (t, b, c, d) form: time t within duration d moves a value that starts at b by a
 * change of c.
 */
public class CubicEasing {
    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t * t + b;
        }
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }
}
