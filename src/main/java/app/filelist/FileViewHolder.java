/*
 * Base holder for file list rows. The constructor registers the holder itself as the click and
 * long-click handler of the whole row. bind sets the name, checkbox visibility and checked state,
 * and stores the listener. Clicks go to the listener with the value of getItemPosition, which
 * subclasses may override. Nothing is forwarded until bind or setListener has supplied a listener.
 */
package app.filelist;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import selection.SelectionListener;

import bf.mfptps.econcoursbf.R;

public abstract class FileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Not final, because each bind replaces it as the holder is reused for other rows.
     */
    private SelectionListener listener;
    private final AppCompatTextView nameView;
    private final AppCompatCheckBox checkBox;

    FileViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        this.nameView = (AppCompatTextView) itemView.findViewById(R.id.fileName);
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkBox);
    }

    public void bind(File file, boolean isMultipleSelect, boolean checked,
                     SelectionListener listener) {
        setListener(listener);
        nameView.setText(file.getName());
        // GONE rather than INVISIBLE, so the checkbox takes no space outside multi-select. Its
        // checked state is still set either way.
        checkBox.setVisibility(isMultipleSelect ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);
    }

    /**
     * Defaults to the adapter position, which RecyclerView reports as NO_POSITION (-1) while the
     * holder has no position. Subclasses may return something else.
     */
    int getItemPosition() {
        return getAdapterPosition();
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(getItemPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onItemLongClick(getItemPosition());
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true;
    }
}
