/*
 * Implements CardViewImpl for z0 cards by casting each card's e() to c1 and forwarding reads and
 * writes to it. The setters a, n and l call h afterwards, which pushes the rounded ceilings of k
 * and j to cardView.b and the c1 Rect to cardView.a. i() installs a static drawing callback on
 * c1.r that paints a rounded rectangle as pie wedges plus straight bands, reusing tempRectF for
 * the wedge bounds.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

class RoundRectDelegate implements CardViewImpl {
    /**
     * This scratch rect is reused by every draw through the callback, so no RectF is allocated per
     * frame.
     */
    final RectF tempRectF = new RectF();

    private c1 getRoundRectDrawable(z0 cardView) {
        // Every method relies on e() returning a c1; anything else throws ClassCastException.
        return (c1) cardView.e();
    }

    @Override
    public void a(z0 cardView, float f) {
        getRoundRectDrawable(cardView).p(f);
        h(cardView);
    }

    @Override
    public float b(z0 cardView) {
        return getRoundRectDrawable(cardView).l();
    }

    @Override
    public float c(z0 cardView) {
        return getRoundRectDrawable(cardView).g();
    }

    @Override
    public void e(z0 cardView, float f) {
        getRoundRectDrawable(cardView).r(f);
    }

    @Override
    public float f(z0 cardView) {
        return getRoundRectDrawable(cardView).i();
    }

    @Override
    public ColorStateList g(z0 cardView) {
        return getRoundRectDrawable(cardView).f();
    }

    @Override
    public void h(z0 cardView) {
        // A fresh Rect is filled by c1.h and then passed to cardView.a as left, top, right and
        // bottom.
        Rect rect = new Rect();
        getRoundRectDrawable(cardView).h(rect);
        // Fractional values are rounded up, so 10.2 and 7.01 become 11 and 8, and the value given
        // never falls below the fractional one.
        cardView.b((int) Math.ceil(k(cardView)), (int) Math.ceil(j(cardView)));
        cardView.a(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void d(z0 cardView) {
    }

    @Override
    public void i() {
        // Draws the rounded rectangle as four quarter arcs plus the connecting rectangles.
        c1.r = new c1.a() {
            @Override
            public void a(Canvas canvas, RectF rectF, float f, Paint paint) {
                // f is the corner radius. width and height are the distances between opposite
                // wedge centres. For a rect spanning x 0 to 100 with f=10: f3 is 10.5 and width is
                // 100-20-1=79, so the wedge centres sit at x 10.5 and 10.5+79=89.5, each 10.5 from
                // its edge.
                float f2 = f * 2.0f;
                float width = (rectF.width() - f2) - 1.0f;
                float height = (rectF.height() - f2) - 1.0f;
                // Below a radius of 1, the wedges and the top and bottom strips are skipped, and
                // only the middle band at the end is drawn.
                if (f >= 1.0f) {
                    float f3 = f + 0.5f;
                    RoundRectDelegate.this.tempRectF.set(-f3, -f3, f3, f3);
                    int save = canvas.save();
                    canvas.translate(rectF.left + f3, rectF.top + f3);
                    // A filled 90-degree pie from 180 degrees covers the top-left corner. Each
                    // later translate and rotate(90) carries the same wedge clockwise to the next
                    // corner, stepping by width, then height, then width along the rotated x axis.
                    canvas.drawArc(RoundRectDelegate.this.tempRectF, 180.0f, 90.0f, true, paint);
                    canvas.translate(width, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(RoundRectDelegate.this.tempRectF, 180.0f, 90.0f, true, paint);
                    canvas.translate(height, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(RoundRectDelegate.this.tempRectF, 180.0f, 90.0f, true, paint);
                    canvas.translate(width, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(RoundRectDelegate.this.tempRectF, 180.0f, 90.0f, true, paint);
                    // This restores the canvas to its state before the translations and rotations,
                    // so the strips are drawn in the original coordinates.
                    canvas.restoreToCount(save);
                    // The top and bottom strips, f3 tall, reach 1 unit past each wedge centre so
                    // they overlap the wedges with no seam.
                    canvas.drawRect((rectF.left + f3) - 1.0f, rectF.top, (rectF.right - f3) + 1.0f, rectF.top + f3, paint);
                    canvas.drawRect((rectF.left + f3) - 1.0f, rectF.bottom - f3, (rectF.right - f3) + 1.0f, rectF.bottom, paint);
                }
                // The middle band spans the full width between top+f and bottom-f. Together with
                // the strips it fills the area the wedges leave open.
                canvas.drawRect(rectF.left, rectF.top + f, rectF.right, rectF.bottom - f, paint);
            }
        };
    }

    @Override
    public float j(z0 cardView) {
        return getRoundRectDrawable(cardView).j();
    }

    @Override
    public float k(z0 cardView) {
        return getRoundRectDrawable(cardView).k();
    }

    @Override
    public void l(z0 cardView) {
        // The card's c() value is handed to c1.m, and the call to h then refreshes the sizes and
        // rect that depend on it.
        getRoundRectDrawable(cardView).m(cardView.c());
        h(cardView);
    }

    @Override
    public void m(z0 cardView, ColorStateList colorStateList) {
        getRoundRectDrawable(cardView).o(colorStateList);
    }

    @Override
    public void n(z0 cardView, float f) {
        getRoundRectDrawable(cardView).q(f);
        h(cardView);
    }
}
