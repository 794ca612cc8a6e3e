/*
 * Handles clicks on a dialog that has a text field. The positive button stores result 1 and the
 * field's current text, and the negative button stores result 2. Every click then passes the
 * stored result and text to complete on the shared DialogResult.
 */
package mojo;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputDialogListener implements DialogInterface.OnClickListener {
    private DialogResult state;
    private EditText input;

    InputDialogListener(DialogResult result, EditText input) {
        this.state = result;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Other buttons leave result unchanged, but complete is still called.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.state.result = 1;
            this.state.text = this.input.getText().toString();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.state.result = 2;
        }
        this.state.complete(this.state.result, this.state.text);
    }
}
