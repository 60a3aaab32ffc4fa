/*
 * Checks TextUtil's layout and drawing. InitText splits the text at newlines and wraps long text
 * so that each line measures at most 92 pixels at text size 15, and it stops adding lines when the
 * room runs out. DrawText then paints those lines onto a bitmap.
 */
package com.obdarel.usercard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor's text notes: wrapped to the edit box, cut at the room left, drawn opaque. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextUtilTest {
    @Test
    public void wrapsToTheBoxKeepsLineBreaksAndDrawsOpaque() {
        TextUtil t = new TextUtil("Wi\nthe screen stays black after the call", 10, 20, 20, 100, 0, 0xFF0000, 100, 80, 4);
        t.InitText();
        // The explicit newline ends the first line even though "Wi" is short.
        assertEquals("Wi", t.lines.get(0));
        assertEquals("the screen stays black after the call", String.join(" ", t.lines.subList(1, t.lines.size())));
        assertTrue(t.lines.toString(), t.lines.size() >= 4);
        for (String line : t.lines) {
            // An anonymous Paint with text size 15 measures each line against the 92-pixel limit.
            assertTrue(line, new android.graphics.Paint() {{ setTextSize(15); }}.measureText(line) <= 92);
        }

        TextUtil cut = new TextUtil("one\ntwo\nthree", 0, 0, 20, 45, 0, 0xFF0000, 100, 80, 4);
        cut.InitText();
        // The same three-line text with other sizes keeps only the lines that fit: three become
        // two.
        assertEquals(Arrays.asList("one", "two"), cut.lines);

        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        t.DrawText(new Canvas(b));
        int opaqueRed = 0;
        for (int x = 10; x < 110; x++) {
            for (int y = 20; y < 40; y++) {
                int c = b.getPixel(x, y);
                // The colour passed has a zero alpha byte, yet pixels must come out fully opaque
                // red, so DrawText must supply the alpha itself.
                if (Color.alpha(c) == 255 && Color.red(c) == 255 && Color.green(c) == 0) {
                    opaqueRed++;
                }
            }
        }
        assertTrue(opaqueRed > 5);
    }
}
