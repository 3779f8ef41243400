package core;

import bf.mfptps.econcoursbf.R;

public class ArrayIds {
    public static final int b = R.array.sort_orders;
}
