package mojo;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputDialogListener implements DialogInterface.OnClickListener {
    private DialogResult state;
    private EditText input;

    InputDialogListener(DialogResult result, EditText getText) {
        this.state = result;
        this.input = getText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Other buttons leave
        // result unchanged, but complete is still called.
        if (i == -1) {
            this.state.result = 1;
            this.state.text = this.input.getText().toString();
        } else if (i == -2) {
            this.state.result = 2;
        }
        this.state.complete(this.state.result, this.state.text);
    }
}
