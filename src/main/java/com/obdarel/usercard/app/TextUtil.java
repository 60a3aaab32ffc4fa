/*
 * Lays out a note and paints it onto a canvas. InitText must run first: it builds the Paint and
 * wraps the text into lines, and DrawText then draws those lines at fixed line spacing.
 */
package com.obdarel.usercard.app;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a note typed in the screenshot editor into the picture: the text is wrapped to the edit
 * box's width and drawn line by line from (x, y), as far down as heightLeft allows.
 */
public class TextUtil {
	private String text;
	private int x;
	private int y;
	private int lineInterval;
	private int heightLeft;
	private int textColor;
	private int editWidth;
	private int wordInterval;
	private Paint paint;
	/**
	 * Rebuilt by each InitText call and read by DrawText.
	 */
	List<String> lines = new ArrayList<String>();

	/**
	 * @param lineInterval height of one line
	 * @param heightLeft room left below y
	 * @param c unused here (the editor passes 0)
	 * @param textColor RGB of the text (made opaque)
	 * @param editWidth width of the edit box
	 * @param editHeight height of the edit box (unused: heightLeft bounds the lines)
	 * @param wordInterval inner margin between the box edge and the text
	 */
	public TextUtil(String text, int x, int y, int lineInterval, int heightLeft,
			int c, int textColor, int editWidth, int editHeight, int wordInterval) {
		this.text = text == null ? "" : text;
		this.x = x;
		this.y = y;
		this.lineInterval = lineInterval;
		this.heightLeft = heightLeft;
		this.textColor = textColor;
		this.editWidth = editWidth;
		this.wordInterval = wordInterval;
	}

	public void InitText() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF000000 | textColor);
		// The text is three quarters of the line height, so a lineInterval of 40 gives size 30 and
		// leaves a gap between lines.
		paint.setTextSize(lineInterval * 3 / 4);
		lines.clear();
		// Both bounds are clamped to at least 1: editWidth 300 with wordInterval 10 gives 280
		// pixels, and heightLeft 130 with lineInterval 40 gives 3 lines.
		int width = Math.max(1, editWidth - 2 * wordInterval);
		int maxLines = Math.max(1, heightLeft / Math.max(1, lineInterval));
		// The limit -1 keeps trailing empty strings, so "a\n" yields a blank second line instead
		// of dropping it.
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length && lines.size() < maxLines; p++) {
			String rest = paragraphs[p];
			if (rest.length() == 0) {
				lines.add("");
				continue;
			}
			while (rest.length() > 0 && lines.size() < maxLines) {
				int count = paint.breakText(rest, true, width, null);
				if (count <= 0) {
					// Forcing at least one character makes progress even when a single glyph is
					// wider than the box.
					count = 1;
				}
				// break after the last whole word that fits, if there is one
				int space = rest.lastIndexOf(' ', count);
				// For "hello world" with 8 characters fitting, the space at 5 gives "hello" and
				// then "world", dropping the space. A space at index 0, or none at all, cuts the
				// text mid-word at count.
				if (count < rest.length() && space > 0) {
					lines.add(rest.substring(0, space));
					rest = rest.substring(space + 1);
				} else {
					lines.add(rest.substring(0, count));
					rest = rest.substring(count);
				}
			}
		}
	}

	public void DrawText(Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < lines.size(); i++) {
			// The ascent is negative, so subtracting it puts the top of line i at y plus i line
			// heights.
			float baseline = y + i * lineInterval - fm.ascent;
			canvas.drawText(lines.get(i), x + wordInterval, baseline, paint);
		}
	}
}
