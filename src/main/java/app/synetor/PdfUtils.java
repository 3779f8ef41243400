package app.synetor;

import u2.h_2;
import u2.i0_2;
import u2.k_2;
import u2.l_2;
import u2.q_2;

public class PdfUtils {
    /*
     * Creates chunk content with parameters
     */
    public static h_2 createChunk(String string, float size, int style, u2.e_2 encoding) {
        // Null text is printed as "-".
        if (string == null) {
            string = "-";
        }

        // Both branches use Times-Roman at the given size and style; only the second passes the
        // encoding.
        if (encoding == null) {
            return new h_2(string, q_2.a(
                    "Times-Roman", size, style));
        } else
            // Creates the font from given parameters
            return new h_2(string, q_2.b(
                    "Times-Roman", size, style, encoding));
    }

    /*
     *  Adds new lines
     */
    public static void addEmptyLines(int amount, k_2 document) throws l_2 {
        //  creates an array with enough elements for all
        i0_2 list = new i0_2();
        // Adds amount copies of h_2.i; zero or a negative amount adds an empty list.
        for (int i = 0; i < amount; i++)
            list.add(h_2.i);

        document.h(list);
    }
}
