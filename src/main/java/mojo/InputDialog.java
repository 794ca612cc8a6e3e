package mojo;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Opens the text-entry dialog on the UI thread.
 */
final class InputDialog
{
	/**
	 * Returns at once; the result stays open until the user presses OK or cancel. The dialog
	 * cannot be dismissed any other way.
	 */
	static DialogResult create(final String title, final String message, final String initialText, final int maxLength)
	{
		final DialogResult result = new DialogResult();
		final MainActivity activity = MainActivity.instance;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				EditText input = new EditText(activity);
				input.setFilters(new InputFilter[] { new SafeTextFilter(), new InputFilter.LengthFilter(maxLength) });
				input.setText(initialText);
				InputDialogListener listener = new InputDialogListener(result, input);
				new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setView(input)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.setCancelable(false)
					.show();
			}
		});
		return result;
	}
}
