/*
 * Declares fourteen operations; all but i take a z0 target, and they accept or return float
 * values, a ColorStateList, or nothing.
 */
package unnamed;

import android.content.res.ColorStateList;

interface CardViewImpl {

  void a(z0 target, float value);

  float b(z0 target);

  float c(z0 target);

  void d(z0 target);

  void e(z0 target, float value);

  float f(z0 target);

  ColorStateList g(z0 target);

  void h(z0 target);

  void i();

  float j(z0 target);

  float k(z0 target);

  void l(z0 target);

  void m(z0 target, ColorStateList color);

  void n(z0 target, float value);

}
