package app.synetor;

import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;

public class PdfUtils {
    /*
     * Creates chunk content with parameters
     */
    public static Chunk createChunk(String string, float size, int style, java.awt.Color encoding) {
        // Null text is printed as "-".
        if (string == null) {
            string = "-";
        }

        // Both branches use Times-Roman at the given size and style; only the second passes the
        // encoding.
        if (encoding == null) {
            return new Chunk(string, FontFactory.getFont(
                    "Times-Roman", size, style));
        } else
            // Creates the font from given parameters
            return new Chunk(string, FontFactory.getFont(
                    "Times-Roman", size, style, encoding));
    }

    /*
     *  Adds new lines
     */
    public static void addEmptyLines(int amount, Document document) throws DocumentException {
        //  creates an array with enough elements for all
        Paragraph list = new Paragraph();
        // Adds amount copies of Chunk.NEWLINE; zero or a negative amount adds an empty list.
        for (int i = 0; i < amount; i++)
            list.add(Chunk.NEWLINE);

        document.add(list);
    }
}
