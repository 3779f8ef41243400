package res;

import bf.mfptps.econcoursbf.R;

public class IconRes {
    public static final int filePlaceholder = R.drawable.file_placeholder;
    public static final int parentDirIcon = R.drawable.parent_dir_icon;
    public static final int parentItemIcon = R.drawable.parent_item_icon;
}
