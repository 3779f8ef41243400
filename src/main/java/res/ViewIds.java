package res;

import bf.mfptps.econcoursbf.R;

public class ViewIds {
    public static final int fileName = R.id.fileName;
    public static final int fileSize = R.id.fileSize;
    public static final int checkBox = R.id.checkBox;
    public static final int fileIcon = R.id.fileIcon;
}
