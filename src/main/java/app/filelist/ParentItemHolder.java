/*
 * Binds a row through the normal file binding, but with a fixed parent-item icon in place of a
 * thumbnail and with the size view hidden. Unlike ParentDirHolder, it keeps the file's real name,
 * the checkbox and the adapter position.
 */
package app.filelist;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import java.io.File;

import selection.SelectionListener;

import bf.mfptps.econcoursbf.R;

public class ParentItemHolder extends FileViewHolder {

    private final AppCompatTextView hiddenText;
    private final AppCompatImageView icon;

    public ParentItemHolder(View itemView) {
        super(itemView);
        // The fileSize view is stored as hiddenText because every bind hides it.
        this.hiddenText = (AppCompatTextView) itemView.findViewById(R.id.fileSize);
        this.icon = (AppCompatImageView) itemView.findViewById(R.id.fileIcon);
    }

    @Override
    public void bind(File file, boolean isMultipleSelect, boolean checked,
                     SelectionListener listener) {
        super.bind(file, isMultipleSelect, checked, listener);
        if (hiddenText != null) {
            hiddenText.setVisibility(View.GONE);
        }
        icon.setImageResource(R.drawable.parent_item_icon);
    }
}
