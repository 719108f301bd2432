/*
 * Names a set of easing curves and routes each to a function of the form (t, b, c, d): elapsed
 * time, start value, change and duration. Every constant is paired with an inverse as the enum
 * initializes. Each easeIn constant and its easeOut partner point at each other, while linear, the
 * easeInOut curves and discrete are their own inverse. The public five-argument easing runs either
 * the constant's own curve or, when reversed, its inverse from the end value back to the start.
 */
package com.quavetia.stuckyi.engine.text.data;

import unnamed.BackEasing;
import unnamed.BounceEasing;
import unnamed.CircEasing;
import unnamed.CubicEasing;
import unnamed.ElasticEasing;
import unnamed.ExpoEasing;
import unnamed.LinearEasing;
import unnamed.QuadEasing;
import unnamed.QuartEasing;
import unnamed.QuintEasing;
import unnamed.SineEasing;

/**
 * Constants are created in declaration order, which the pairing constructor relies on; each body
 * overrides the abstract easing below.
 */
public enum Easing {
    linear() {
        @Override
        float easing(float t, float b, float c, float d) {
            return LinearEasing.ease(t, b, c, d);
        }
    },
    easeInSine() {
        @Override
        float easing(float t, float b, float c, float d) {
            return SineEasing.easeIn(t, b, c, d);
        }
    },
    /**
     * The argument must be declared above this constant. The constructor then overwrites
     * easeInSine's self-reference so the pair point at each other, and every later easeOut
     * constant follows the same pattern.
     */
    easeOutSine(easeInSine) {
        @Override
        float easing(float t, float b, float c, float d) {
            return SineEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutSine() {
        @Override
        float easing(float t, float b, float c, float d) {
            return SineEasing.easeInOut(t, b, c, d);
        }
    },
    easeInQuad() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuadEasing.easeIn(t, b, c, d);
        }
    },
    easeOutQuad(easeInQuad) {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuadEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutQuad() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuadEasing.easeInOut(t, b, c, d);
        }
    },
    easeInCubic() {
        @Override
        float easing(float t, float b, float c, float d) {
            return CubicEasing.easeIn(t, b, c, d);
        }
    },
    easeOutCubic(easeInCubic) {
        @Override
        float easing(float t, float b, float c, float d) {
            return CubicEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutCubic() {
        @Override
        float easing(float t, float b, float c, float d) {
            return CubicEasing.easeInOut(t, b, c, d);
        }
    },
    easeInQuart() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuartEasing.easeIn(t, b, c, d);
        }
    },
    easeOutQuart(easeInQuart) {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuartEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutQuart() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuartEasing.easeInOut(t, b, c, d);
        }
    },
    easeInQuint() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuintEasing.easeIn(t, b, c, d);
        }
    },
    easeOutQuint(easeInQuint) {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuintEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutQuint() {
        @Override
        float easing(float t, float b, float c, float d) {
            return QuintEasing.easeInOut(t, b, c, d);
        }
    },
    easeInExpo() {
        @Override
        float easing(float t, float b, float c, float d) {
            return ExpoEasing.easeIn(t, b, c, d);
        }
    },
    easeOutExpo(easeInExpo) {
        @Override
        float easing(float t, float b, float c, float d) {
            return ExpoEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutExpo() {
        @Override
        float easing(float t, float b, float c, float d) {
            return ExpoEasing.easeInOut(t, b, c, d);
        }
    },
    easeInCirc() {
        @Override
        float easing(float t, float b, float c, float d) {
            return CircEasing.easeIn(t, b, c, d);
        }
    },
    easeOutCirc(easeInCirc) {
        @Override
        float easing(float t, float b, float c, float d) {
            return CircEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutCirc() {
        @Override
        float easing(float t, float b, float c, float d) {
            return CircEasing.easeInOut(t, b, c, d);
        }
    },
    easeInBack() {
        @Override
        float easing(float t, float b, float c, float d) {
            return BackEasing.easeIn(t, b, c, d);
        }
    },
    easeOutBack(easeInBack) {
        @Override
        float easing(float t, float b, float c, float d) {
            return BackEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutBack() {
        @Override
        float easing(float t, float b, float c, float d) {
            return BackEasing.easeInOut(t, b, c, d);
        }
    },
    easeInElastic() {
        @Override
        float easing(float t, float b, float c, float d) {
            return ElasticEasing.easeInElastic(t, b, c, d);
        }
    },
    easeOutElastic(easeInElastic) {
        @Override
        float easing(float t, float b, float c, float d) {
            return ElasticEasing.easeOutElastic(t, b, c, d);
        }
    },
    easeInOutElastic() {
        @Override
        float easing(float t, float b, float c, float d) {
            return ElasticEasing.easeInOutElastic(t, b, c, d);
        }
    },
    easeInBounce() {
        @Override
        float easing(float t, float b, float c, float d) {
            return BounceEasing.easeIn(t, b, c, d);
        }
    },
    easeOutBounce(easeInBounce) {
        @Override
        float easing(float t, float b, float c, float d) {
            return BounceEasing.easeOut(t, b, c, d);
        }
    },
    easeInOutBounce() {
        @Override
        float easing(float t, float b, float c, float d) {
            return BounceEasing.easeInOut(t, b, c, d);
        }
    },
    discrete() {
        @Override
        float easing(float t, float b, float c, float d) {
            // A step: returns b while t/d is at most 0.5 and b + c after, so with d = 10, t = 5
            // gives b and t = 6 gives b + c. With d = 0, any t > 0 gives b + c, and t = 0 gives
            // NaN, which fails the test and returns b.
            return t/d > 0.5f ? b + c : b;
        }
    };

    /**
     * Partner curve used for reversed runs. For easeIn constants it is replaced when the matching
     * easeOut constant is constructed.
     */
    Easing inverse;

    /**
     * Self-inverse by default; this is also each easeIn constant's state until its partner runs
     * the other constructor.
     */
    Easing() {
        inverse = this;
    }

    Easing(Easing inverse) {
        this.inverse = inverse;
        // Writes back into the earlier constant, linking the pair in both directions.
        inverse.inverse = this;
    }

    /**
     * Per-constant curve, callable within this package; other code goes through the five-argument
     * overload.
     */
    abstract float easing(float t, float b, float c, float d);

    /**
     * Returns the eased value at time t.
     *
     * @param t       Elapsed time since the beginning of the easing.
     * @param prevX   The value at the beginning of the interval
     * @param targetX The change of the value over the interval
     * @param duration
     * @param reverse true to run the inverse curve from prevX + targetX back to prevX.
     *
     * @return The value for the curve at time t.
     */
    public float easing(float t, float prevX, float targetX, float duration, boolean reverse) {
        if (reverse) {
            // Starts from the end value and moves by the negated change using the inverse curve.
            // For easeInQuad with prevX 2 and targetX 8, it runs easeOutQuad from b = 10 with c =
            // -8, toward 2.
            return inverse.easing(t, prevX + targetX, -targetX, duration);
        }
        // A forward run uses this constant's own curve from prevX by targetX.
        return easing(t, prevX, targetX, duration);
    }
}
