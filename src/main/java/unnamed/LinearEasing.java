package unnamed;

/**
 * Linear easing in (t, b, c, d) form: time t within duration d moves a value that starts at b by a
 * change of c.
 */
public class LinearEasing {
    public static float ease(float t, float b, float c, float d) {
        return c * t / d + b;
    }
}
