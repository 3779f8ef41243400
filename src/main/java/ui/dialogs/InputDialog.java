/*
 * Wraps an AlertDialog with a single text field. The caller sets an OnInputListener and calls
 * show(); on OK the listener receives the typed text, while Cancel just closes the dialog without
 * calling it.
 */
package ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

public class InputDialog implements DialogInterface.OnClickListener {

    public interface OnInputListener {
        void onTextEntered(String name);
    }

    private OnInputListener listener;
    private android.support.v7.app.AlertDialog.Builder builder;

    public InputDialog(Context ctx) {
        builder = new android.support.v7.app.AlertDialog.Builder(ctx);
        builder.setTitle(R.string.input_dialog_title);
        // The layout is inflated once, here, and given to the builder as the dialog's content; it
        // must contain a TextView with id input_text for the OK handler to find.
        View view = LayoutInflater.from(ctx).inflate(R.layout.input_dialog, null);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is looked up through the dialog at click time; nothing is reported if no
        // listener was set or the view is not found.
        android.support.v7.app.AlertDialog dlg = (android.support.v7.app.AlertDialog) dialog;
        TextView nameText = (TextView) dlg.findViewById(R.id.input_text);
        if (listener != null && nameText != null) {
            String textEntered = nameText.getText().toString();
            listener.onTextEntered(textEntered);
        }
    }
}
