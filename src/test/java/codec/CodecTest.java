/*
 * Checks that the empty encoders return false and write no bytes, that the identity transformation
 * returns the same resource for any size, and that SimpleResource keeps its data and rejects null
 * with NullPointerException.
 */
package codec;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CodecTest {

    @Test
    public void emptyEncodersWriteNothingIdentityKeepsResourceSimpleResourceRefusesNull() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SimpleResource<String> res = new SimpleResource<>("pixels");
        assertFalse(EmptyEncoder.<String>empty().encode("pixels", out));
        assertFalse(EmptyResourceEncoder.<String>empty().encode(res, out));
        assertEquals(0, out.size());
        assertSame(res, IdentityTransformation.<String>empty().transform(res, 10, 20));
        assertEquals("pixels", res.get());
        try {
            new SimpleResource<String>(null);
            fail("null data accepted");
        } catch (NullPointerException expected) {
        }
    }
}
