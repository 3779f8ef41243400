/*
 * Returns the given string's bytes in the platform's default charset.
 */
package codec;

public class TextDecoder {
    /**
     * Hands back the text's own bytes: the notice stays encoded.
     */
    public static byte[] decode(String text) {
        return text.getBytes();
    }
}
