package core;

import bf.mfptps.econcoursbf.R;

public class StyleIds {
    public static final int f = R.string.input_dialog_title;
}
