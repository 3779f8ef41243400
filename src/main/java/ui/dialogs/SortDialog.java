/*
 * Shows a list of sort orders taken from the sort_orders array resource and reports the picked one
 * as a SortOrder to an OnSortListener set before show().
 */
package ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import bf.mfptps.econcoursbf.R;
import core.SortOrder;

public class SortDialog implements DialogInterface.OnClickListener {

    public interface OnSortListener {
        void onSortSelected(SortOrder order);
    }

    private OnSortListener listener;
    private final android.support.v7.app.AlertDialog.Builder builder;

    public SortDialog(Context ctx) {
        builder = new android.support.v7.app.AlertDialog.Builder(ctx);
        // Each tap on an item calls onClick with that item's index in the array resource.
        builder.setItems(ctx.getResources().getStringArray(R.array.sort_orders), this);

    }

    public void setListener(OnSortListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index maps by position in the array resource: 1 gives NAME_DESC, 2 and 3 give size
        // ascending and descending, 4 and 5 give date ascending and descending, and 0 or any other
        // index gives NAME_ASC. The resource's entries must stay in this order.
        SortOrder order = SortOrder.NAME_ASC;
        switch (which) {
            case 1:
                order = SortOrder.NAME_DESC;
                break;
            case 2:
                order = SortOrder.SIZE_ASC;
                break;
            case 3:
                order = SortOrder.SIZE_DESC;
                break;
            case 4:
                order = SortOrder.DATE_ASC;
                break;
            case 5:
                order = SortOrder.DATE_DESC;
                break;
        }
        // setListener must be called before the user picks, since the listener is called here
        // without a null check.
        listener.onSortSelected(order);
    }
}
