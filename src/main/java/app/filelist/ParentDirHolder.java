/*
 * Row for the ".." entry that leads to the parent directory. It is filled by bindParent instead of
 * bind: a fixed name and icon, the checkbox and size hidden, and the listener installed.
 * getItemPosition always returns -1, so both clicks and long clicks report -1 to the listener
 * instead of an adapter position.
 */
package app.filelist;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import selection.SelectionListener;

import bf.mfptps.econcoursbf.R;

public class ParentDirHolder extends FileViewHolder {

    /**
     * These look up the same view ids as the base class fields, which are private there and so
     * cannot be reached from this subclass.
     */
    private final AppCompatTextView nameView;
    private final AppCompatCheckBox checkBox;
    private final AppCompatTextView sizeText;
    private final AppCompatImageView icon;

    public ParentDirHolder(View itemView) {
        super(itemView);
        this.nameView = (AppCompatTextView) itemView.findViewById(R.id.fileName);
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkBox);
        this.sizeText = (AppCompatTextView) itemView.findViewById(R.id.fileSize);
        this.icon = (AppCompatImageView) itemView.findViewById(R.id.fileIcon);
    }

    @Override
    int getItemPosition() {
        return -1;
    }

    public void bindParent(SelectionListener listener) {
        setListener(listener);
        nameView.setText("..");
        checkBox.setVisibility(View.GONE);
        // The size view may be missing from the layout, so it is hidden only when present.
        if (sizeText != null) {
            sizeText.setVisibility(View.GONE);
        }
        icon.setImageResource(R.drawable.parent_dir_icon);
    }
}
