/*
 * Renders text with an Android system typeface chosen by the size, style and family read in. The
 * text is drawn into a bitmap that becomes a GL texture. ensurePaint builds the Paint and its
 * metrics lazily, and every measuring or drawing method calls it first, so reading alone touches
 * no graphics. render measures each newline-separated line, draws the lines top to bottom, and
 * hands the texture and text size to the drawer.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;

import mojo.util.BitUtil;

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

final public class SystemFont extends TextFont
{
	private int size;
	private int style;
	private int family;

	//-

	private int lineHeight;
	private int baseline;
	private Paint paint;

	private void ensurePaint()
	{
		if (paint == null)
		{
			// Text size is 85% of the read size, rounded, so 20 gives 17. Family 0 is monospace, 2
			// is serif and others are sans serif; style 1 is bold, 2 is italic and others are
			// normal.
			float size2 = size * 0.85f;

			Typeface base = Typeface.SANS_SERIF;
			switch (family)
			{
				case 0: 
					base = Typeface.MONOSPACE;
					break;
				case 2: 
					base = Typeface.SERIF;
					break;
				default:
					break;
			}
			DisplayMetrics metrics = new DisplayMetrics();
			MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int style = Typeface.NORMAL;
			switch (this.style)
			{
				case 1: 
					style = Typeface.BOLD;
					break;
				case 2: 
					style = Typeface.ITALIC;
					break;
				default:
					break;
			}
			Typeface family = Typeface.create(base, style);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
					| Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

			textPaint.setTypeface(family);
			textPaint.setTextSize(Math.round(size2));
			textPaint.setColor(0xffffffff);

			textPaint.getFontMetrics();

			paint = textPaint;

			lineHeight = (int) Math.ceil(paint.getFontSpacing());
			// Android reports ascent as negative above the baseline, so negating it gives the drop
			// from a line's top to its baseline.
			baseline = (int) Math.ceil(-paint.ascent());
			// spaceWidth is the gap that TextFont.wrapRange counts between words.
			spaceWidth = (int) Math.ceil(paint.measureText(" "));
		}

	}

	@Override
	public final int measureChars(char[] chars, int start, int n)
	{
		ensurePaint();
		// Widths round up, so 12.3 pixels count as 13.
		return (int) Math.ceil(paint.measureText(chars, start, n));
	}

	final void render(SystemFontDrawer layout, char[] chars, int start, int n, int flags)
	{
		ensurePaint();

		int end = start + n;
		int width = 0;
		int lines = 0;
		int i;

		int pos = start;
		int end2;

		// First pass finds the widest line and the line count, which fix the bitmap size. A
		// trailing newline adds no line. Text of no width, such as an empty range or a lone
		// newline, makes no bitmap, and the layout keeps its zero size.
		for (i = pos; i < end; i = end2 + 1, lines++)
		{
			end2 = findNewline(chars, i, end);

			int lineWidth = measureChars(chars, i, end2 - i);
			width = Math.max(width, lineWidth);
		}
		int height = lines * lineHeight;
		if (width == 0)
			return;

		Bitmap alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas paper = new Canvas(alphaMap);

		int scanX;
		int scanY;

		scanX = scanY = 0;

		for (i = start; i < end; i = end2 + 1)
		{
			end2 = findNewline(chars, i, end);

			//-- centered
			if ((flags & 0x10) != 0)
			{
				// With flag 0x10 each line is centered, so width 100 and a 60-wide line start at x
				// 20. Without the flag, lines start at x 0.
				int w = measureChars(chars, i, end2 - i);
				scanX = (width - w) / 2;
			}
			// Drawing at scanY + baseline puts each line's top at scanY, one lineHeight below the
			// line before.
			paper.drawText(chars, i, end2 - i, scanX, scanY + baseline, paint);
			scanY += lineHeight;
		}

		// The texture size comes from BitUtil.nextPowerOfTwo, while layout receives the text's own
		// width and height.
		int textureWidth = BitUtil.nextPowerOfTwo(width);
		int textureHeight = BitUtil.nextPowerOfTwo(height);

		Texture texture = GlRenderer.createTexture(textureWidth, textureHeight, 4);
		texture.setWrapS(GL10.GL_CLAMP_TO_EDGE);
		texture.setWrapT(GL10.GL_CLAMP_TO_EDGE);
		texture.setMinFilter(GL10.GL_LINEAR);
		texture.setMagFilter(GL10.GL_LINEAR);

		texture.upload(alphaMap);

		layout.layout(texture, width, height);
	}

	@Override
	public final void readFrom(DataReader reader)
	{
		size = reader.readByte();
		style = reader.readByte();
		family = reader.readByte();
		// The fourth byte is read and dropped to keep the reader aligned with the next record.
		reader.readByte();
	}

	@Override
	final public TextDrawer createRenderable()
	{
		ensurePaint();
		return new SystemFontDrawer(this);
	}

	@Override
	public final int getHeight()
	{
		ensurePaint();
		return lineHeight;
	}

}
