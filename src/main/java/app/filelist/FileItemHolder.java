/*
 * Binds a regular file row. The base holder sets the name, checkbox and listener, then this
 * subclass shows the formatted file size and has Glide load a thumbnail of the file, showing a
 * placeholder drawable until the image is ready. The context taken from the item view feeds both
 * the size formatter and Glide.
 */
package app.filelist;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import java.io.File;

import com.bumptech.glide.Glide;

import util.FileSizeFormatter;

import selection.SelectionListener;

import bf.mfptps.econcoursbf.R;

public class FileItemHolder extends FileViewHolder {

    private final Context context;
    private final AppCompatTextView sizeView;
    private final AppCompatImageView thumbView;

    public FileItemHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.sizeView = (AppCompatTextView) itemView.findViewById(R.id.fileSize);
        this.thumbView = (AppCompatImageView) itemView.findViewById(R.id.fileIcon);
    }

    @Override
    public void bind(File file, boolean isMultipleSelect, boolean checked,
                     SelectionListener listener) {
        super.bind(file, isMultipleSelect, checked, listener);
        // Some layouts may lack a size view, so it is null-checked. It is set VISIBLE explicitly
        // so the row shows a size whatever its earlier visibility was.
        if (sizeView != null) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileSizeFormatter.formatSize(context,
                    file.length()));
        }
        // Glide loads the file off the main thread and replaces the placeholder in thumbView once
        // the image is ready.
        Glide.with(context)
                .load(file)
                .placeholder(R.drawable.file_placeholder)
                .into(thumbView);
    }
}
