/*
 * Builds small widget trees and checks the bounds each layout gives and which widget a pointer
 * press reaches, without drawing. Each test sets the root bounds, adds children with LayoutParams
 * and calls doLayout before asserting or sending presses. Presses use screen coordinates, and the
 * button helper makes 20 by 10 widgets.
 */
package mojo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import mojo.Buffer;
import mojo.Component;
import mojo.Rect;
import mojo.SpriteRenderer;

/**
 * Layout and pointer rules of the menu toolkit, without drawing.
 */
public class LayoutTest
{
	/**
	 * Hears a widget's events as a screen does.
	 */
	static final class Recorder extends Component
	{
		int count;
		int type = -1;
		Object source;

		@Override
		public void onEvent(int type, Object source, Object arg)
		{
			this.count++;
			this.type = type;
			this.source = source;
		}
	}

	private static Buffer image(int width, int height)
	{
		return SpriteRenderer.translatedRect(new Buffer(), 0, 0, width, height);
	}

	private static ImageButton button(LayoutParams params)
	{
		ImageButton button = new ImageButton();
		button.setImage(image(20, 10));
		button.setLayoutParams(params);
		return button;
	}

	private static void assertBounds(Widget w, int x, int y, int width, int height)
	{
		Rect r = w.getBounds();
		assertEquals(x, r.x);
		assertEquals(y, r.y);
		assertEquals(width, r.width);
		assertEquals(height, r.height);
	}

	@Test
	public void pressReachesFocusableWidgetOnlyInside()
	{
		Panel root = new Panel();
		root.setLayout(new AbsoluteLayout());
		root.setBounds(0, 0, 320, 240);
		ImageButton button = button(LayoutParams.DEFAULT);
		button.setBounds(10, 10, 20, 10);
		Recorder recorder = new Recorder();
		button.addListener(recorder);
		root.add(button);
		// A full-screen panel on top with nothing focusable lets the press through.
		Panel bg = new Panel();
		bg.setBounds(0, 0, 320, 240);
		root.add(bg);
		root.doLayout();
		assertBounds(button, 10, 10, 20, 10);

		// (10, 19) is on the button's last row. The empty panel added above it does not stop the
		// press, which sends type 0.
		root.pointerPressed(10, 19);
		assertEquals(1, recorder.count);
		assertEquals(0, recorder.type);
		assertSame(button, recorder.source);
		// Half-open: the right and bottom edges are outside.
		root.pointerPressed(30, 15);
		root.pointerPressed(15, 20);
		root.pointerPressed(5, 5);
		assertEquals(1, recorder.count);
		// Without focus, even a press in the middle of the button is not delivered.
		button.setFocusable(false);
		root.pointerPressed(15, 15);
		assertEquals(1, recorder.count);
	}

	@Test
	public void itemTakesPressBeforeItsChild()
	{
		Panel root = new Panel();
		root.setBounds(0, 0, 200, 100);
		Item item = new Item();
		// Under the default Panel layout, align 2, 4 is bottom right: x 200 - 20 = 180, y 100 - 10
		// = 90, with the item taking its icon's size.
		item.setLayoutParams(LayoutParams.of(2, 4));
		ImageButton icon = button(LayoutParams.DEFAULT);
		icon.setFocusable(false);
		item.add(icon);
		root.add(item);
		Recorder recorder = new Recorder();
		item.addListener(recorder);
		root.doLayout();
		assertBounds(item, 180, 90, 20, 10);
		assertBounds(icon, 180, 90, 20, 10);

		root.pointerPressed(185, 95);
		assertEquals(1, recorder.count);
		assertSame(item, recorder.source);
	}

	@Test
	public void sliderValueFromPressAndDrag()
	{
		Panel root = new Panel();
		// Because the root's origin is 100, 50, x 125 is 25 px into the slider.
		root.setBounds(100, 50, 320, 240);
		Slider slider = new Slider();
		slider.setSpacing(2);
		slider.setMax(10);
		slider.setImages(image(10, 6), image(10, 6));
		slider.setLayoutParams(LayoutParams.of(1, 1));
		Recorder recorder = new Recorder();
		slider.addListener(recorder);
		root.add(slider);
		root.doLayout();
		// 10 segments 10 px wide, 2 px apart.
		assertBounds(slider, 100, 50, 118, 6);

		// 25 px in gives value 3 and 60 px in gives 6; the event type carries the new value.
		root.pointerPressed(125, 52);
		assertEquals(3, recorder.type);
		root.pointerReleased(160, 52);
		assertEquals(6, recorder.type);
		assertEquals(2, recorder.count);
		// No change, no event.
		root.pointerReleased(161, 52);
		assertEquals(2, recorder.count);
		root.pointerReleased(900, 52);
		assertEquals(10, recorder.type);
		slider.setValue(0);
		assertEquals(0, recorder.type);
		assertEquals(4, recorder.count);
		// A press elsewhere ends the drag.
		root.pointerPressed(300, 200);
		root.pointerReleased(125, 52);
		assertEquals(4, recorder.count);
	}

	@Test
	public void toggleFlipsOnPress()
	{
		Panel root = new Panel();
		root.setBounds(0, 0, 100, 100);
		Toggle toggle = new Toggle();
		toggle.setChecked(true);
		toggle.setImages(image(16, 16), image(16, 16));
		toggle.setLayoutParams(LayoutParams.of(1, 1));
		Recorder recorder = new Recorder();
		toggle.addListener(recorder);
		root.add(toggle);
		root.doLayout();
		// The toggle starts checked, so the first press sends 0 for unchecked and the second sends
		// 1 for checked.
		root.pointerPressed(5, 5);
		assertEquals(0, recorder.type);
		root.pointerPressed(5, 5);
		assertEquals(1, recorder.type);
	}

	@Test
	public void weightsShareTheLeftoverSpace()
	{
		Panel row = new Panel();
		// ListLayout's first argument is the gap between children, 4 px here. The second is 1 for
		// a row, while the column test below uses 2.
		row.setLayout(new ListLayout(4, 1));
		row.setBounds(10, 0, 228, 18);
		Widget[] cells = new Widget[3];
		int[] weights = {1, 8, 1};
		for (int i = 0; i < 3; i++)
		{
			LayoutParams params = new LayoutParams();
			params.setWidth(weights[i], 2);
			cells[i] = new Widget();
			cells[i].setLayoutParams(params);
			row.add(cells[i]);
		}
		row.doLayout();
		// 228 less two gaps of 4 leaves 220.
		assertBounds(cells[0], 10, 0, 22, 18);
		// Weights 1, 8 and 1 split 220 into 22, 176 and 22. Each x adds the previous width and the
		// 4 px gap: 10 + 22 + 4 = 36, then 36 + 176 + 4 = 216.
		assertBounds(cells[1], 36, 0, 176, 18);
		assertBounds(cells[2], 216, 0, 22, 18);
	}

	@Test
	public void columnPlacesSizesSpacingAndMargins()
	{
		Panel column = new Panel();
		column.setLayout(new ListLayout(2, 2));
		Insets insets = new Insets();
		insets.left = 4;
		insets.right = 6;
		insets.spacing = 3;
		column.setInsets(insets);
		column.setBounds(0, 0, 110, 200);
		LayoutParams half = new LayoutParams();
		half.setWidth(50, 1);
		half.setHeight(18, 0);
		Widget first = new Widget();
		first.setLayoutParams(half);
		column.add(first);
		Separator line = new Separator();
		column.add(line);
		LayoutParams spaced = LayoutParams.of(2, 0);
		spaced.marginTop = 5;
		spaced.marginRight = 1;
		ImageButton last = button(spaced);
		column.add(last);
		column.doLayout();
		// Content runs from x 4, 100 wide; children are 2 + 3 px apart.
		assertBounds(first, 4, 0, 50, 18);
		assertBounds(line, 4, 23, 100, 1);
		// The separator ends at y 24, so the button sits at 24 + 5 + 5 = 34 after the gap and its
		// top margin. It is right-aligned to x 104 less its 1 px right margin, so x is 103 - 20 =
		// 83.
		assertBounds(last, 83, 34, 20, 10);
		// measure(1) sums the heights: 18, 1, and 10 plus a 5 px margin, plus two 5 px gaps.
		assertEquals(18 + 1 + 15 + 2 * 5, column.measure(1));
		// The preferred width is the button's 20 plus its 1 px margin, plus insets of 4 + 6. The
		// first child's width of 50 in mode 1 adds nothing, since it is relative to the column.
		assertEquals(21 + 10, column.preferred(0));
	}

	@Test
	public void overlayPlacesByAlign()
	{
		Panel bg = new Panel();
		bg.setBounds(0, 0, 200, 100);
		// Under the default layout, align 1 is left or top, 2 is right, 4 is bottom and 5 fills.
		ImageButton bottomLeft = button(LayoutParams.of(1, 4));
		ImageButton bottomRight = button(LayoutParams.of(2, 4));
		ImageButton topRight = button(LayoutParams.of(2, 1));
		ImageButton fill = button(LayoutParams.of(5, 5));
		LayoutParams margins = LayoutParams.of(1, 4);
		margins.marginLeft = 3;
		margins.marginBottom = 2;
		ImageButton inset = button(margins);
		bg.add(bottomLeft);
		bg.add(bottomRight);
		bg.add(topRight);
		bg.add(fill);
		bg.add(inset);
		bg.doLayout();
		assertBounds(bottomLeft, 0, 90, 20, 10);
		assertBounds(bottomRight, 180, 90, 20, 10);
		assertBounds(topRight, 180, 0, 20, 10);
		assertBounds(fill, 0, 0, 200, 100);
		assertBounds(inset, 3, 88, 20, 10);
	}
}
