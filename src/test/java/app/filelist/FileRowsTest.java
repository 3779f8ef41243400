/*
 * Builds a three-row list in a Robolectric activity and checks what each file-row holder shows and
 * reports. Position 0 is the ".." row, position 1 a folder and position 2 a 2500-byte temp file.
 * After a forced layout, the test reads names, sizes, icons and checkbox state from the bound
 * views. It then rebinds the file row to change its selection, clicks the rows and compares the
 * listener's recorded events in order.
 */
package app.filelist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bf.mfptps.econcoursbf.R;
import selection.SelectionListener;

@RunWith(RobolectricTestRunner.class)
public class FileRowsTest {

    @Test
    public void rowsBindFileParentAndDotDotAndReportClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Files.createTempDirectory("rows").toFile();
        File file = new File(dir, "recu.pdf");
        Files.write(file.toPath(), new byte[2500]);
        List<String> events = new ArrayList<>();
        SelectionListener listener = new SelectionListener() {
            public void onItemClick(int position) { events.add("click " + position); }
            public void onItemLongClick(int position) { events.add("long " + position); }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<FileViewHolder>() {
            public int getItemCount() { return 3; }
            // Using the position as the view type makes onCreateViewHolder build a different
            // holder class for each row: type 0, type 1, and FileItemHolder for anything else.
            public int getItemViewType(int position) { return position; }
            public FileViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
                return type == 0 ? new ParentDirHolder(row) : type == 1 ? new ParentItemHolder(row) : new FileItemHolder(row);
            }
            public void onBindViewHolder(FileViewHolder holder, int position) {
                // The ".." row is bound through bindParent with only the listener. The other rows
                // get a file plus two false flags, and the checks below show this keeps the
                // checkbox hidden.
                if (position == 0) ((ParentDirHolder) holder).bindParent(listener);
                else holder.bind(position == 1 ? dir : file, false, false, listener);
            }
        });
        activity.setContentView(list);
        // The list only creates and binds its holders after it is measured and laid out at a fixed
        // 480x800 and the main looper is drained. Without these steps the
        // findViewHolderForAdapterPosition lookups return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        FileViewHolder up = (FileViewHolder) list.findViewHolderForAdapterPosition(0);
        FileViewHolder parent = (FileViewHolder) list.findViewHolderForAdapterPosition(1);
        FileViewHolder row = (FileViewHolder) list.findViewHolderForAdapterPosition(2);

        assertEquals("recu.pdf", text(row, R.id.fileName));
        // The size uses 1000-byte kilobytes: 2500 / 1000 = 2.50.
        assertEquals("2.50 kB", text(row, R.id.fileSize));
        assertEquals(R.drawable.file_placeholder, iconRes(row));
        CheckBox box = row.itemView.findViewById(R.id.checkBox);
        assertEquals(View.GONE, box.getVisibility());
        // With the first flag true the checkbox becomes visible, and the second flag decides
        // whether it is ticked.
        row.bind(file, true, true, listener);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        row.bind(file, true, false, listener);
        assertFalse(box.isChecked());

        assertEquals(dir.getName(), text(parent, R.id.fileName));
        assertEquals(View.GONE, parent.itemView.findViewById(R.id.fileSize).getVisibility());
        assertEquals(R.drawable.parent_item_icon, iconRes(parent));

        assertEquals("..", text(up, R.id.fileName));
        assertEquals(View.GONE, up.itemView.findViewById(R.id.checkBox).getVisibility());
        assertEquals(R.drawable.parent_dir_icon, iconRes(up));

        row.itemView.performClick();
        row.itemView.performLongClick();
        parent.itemView.performLongClick();
        up.itemView.performClick();
        // Rows report their adapter position, except the ".." row, whose click reports -1.
        assertEquals(List.of("click 2", "long 2", "long 1", "click -1"), events);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int iconRes(RecyclerView.ViewHolder holder) {
        Drawable d = ((ImageView) holder.itemView.findViewById(R.id.fileIcon)).getDrawable();
        assertNotNull(d);
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by resource id.
        return shadowOf(d).getCreatedFromResId();
    }
}
