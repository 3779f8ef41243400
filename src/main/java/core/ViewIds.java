package core;

import bf.mfptps.econcoursbf.R;

public class ViewIds {
    public static final int h = R.id.input_text;
}
