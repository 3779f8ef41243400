package core;

import bf.mfptps.econcoursbf.R;

public class LayoutIds {
    public static final int b = R.layout.input_dialog;
}
