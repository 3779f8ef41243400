/*
 * Stand-in for the result of a file chooser library that is not available here: the folder and
 * the names of the files picked, read from the result Intent.
 * Only the members that ListeInscriptionActivity.onActivityResult calls.
 */
package filechooser;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ChooserResult {
    public static final String EXTRA_DIR = "dir", EXTRA_FILES = "files";
    private final String dir;
    private final List<String> files;

    private ChooserResult(String dir, List<String> files) {
        this.dir = dir;
        this.files = files;
    }

    /** The picked files of a chooser's result, or null when there is no result. */
    public static ChooserResult fromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_DIR) == null) return null;
        ArrayList<String> files = intent.getStringArrayListExtra(EXTRA_FILES);
        return new ChooserResult(intent.getStringExtra(EXTRA_DIR), files == null ? new ArrayList<>() : files);
    }

    /** How many files were picked. */
    public int count() {
        return files.size();
    }

    /** The picked file names. */
    public List<String> files() {
        return files;
    }

    /** The folder that holds them. */
    public String dir() {
        return dir;
    }
}
