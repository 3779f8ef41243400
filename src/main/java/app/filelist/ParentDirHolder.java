package app.filelist;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import selection.SelectionListener;

import res.IconRes;
import res.ViewIds;

public class ParentDirHolder extends FileViewHolder {

    /**
     * The base class keeps its view fields private, so the same views are looked up again here.
     */
    private final AppCompatTextView nameView;
    private final AppCompatCheckBox checkBox;
    private final AppCompatTextView sizeText;
    private final AppCompatImageView icon;

    public ParentDirHolder(View itemView) {
        super(itemView);
        this.nameView = (AppCompatTextView) itemView.findViewById(ViewIds.fileName);
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(ViewIds.checkBox);
        this.sizeText = (AppCompatTextView) itemView.findViewById(ViewIds.fileSize);
        this.icon = (AppCompatImageView) itemView.findViewById(ViewIds.fileIcon);
    }

    @Override
    int getItemPosition() {
        // Listeners get -1 for this row, setting it apart from real list positions.
        return -1;
    }

    /**
     * Used instead of bind(), since this row has no File. The base name and checkbox are not set
     * by it.
     */
    public void bindParent(SelectionListener listener) {
        setListener(listener);
        nameView.setText("..");
        // Hidden even in multi-select.
        checkBox.setVisibility(View.GONE);
        if (sizeText != null) {
            sizeText.setVisibility(View.GONE);
        }
        icon.setImageResource(IconRes.parentDirIcon);
    }
}
