/*
 * Callback for taps and long presses on a list item, given its position.
 */
package selection;

public interface SelectionListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
