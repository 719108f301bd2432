/*
 * Decides whether a string must be treated as unrenderable. It returns true if any user-perceived
 * character is reported as emoji by CharacterClassifier. Otherwise it returns true if building a
 * single-line BoringLayout with a shared anti-aliased paint throws.
 */
package com.quavetia.stuckyi.common.component.util;

import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;

import java.text.BreakIterator;

import unnamed.CharacterClassifier;

public class TextUtil {

    private static TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public static boolean containsEmoji(String txt) {
        BreakIterator it = BreakIterator.getCharacterInstance();
        it.setText(txt);
        int start = 0;
        // Walks grapheme boundaries, so multi-code-point sequences reach isEmoji as one piece; the
        // first match returns at once.
        while (it.next() != BreakIterator.DONE) {
            int end = it.current();
            String sub = txt.substring(start, end);
            start = end;
            if (CharacterClassifier.isEmoji(sub)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnrenderable(String text) {
        boolean isUnrenderable = containsEmoji(text);

        if (!isUnrenderable) {
            try {
                // Any exception thrown while measuring or building the zero-width layout is caught
                // and marks the text unrenderable; the layout itself is discarded.
                BoringLayout.Metrics boring = BoringLayout.isBoring(text, paint);
                BoringLayout.make(text, paint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0,
                        boring, false);
            } catch (Exception e) {
                isUnrenderable = true;
            }
        }
        return isUnrenderable;
    }
}
