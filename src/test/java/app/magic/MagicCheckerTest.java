/*
 * Checks MagicChecker.startsWithMagic on a leading byte run, on a length that cuts it short, on a
 * change in its sixth byte and on an unrelated header.
 */
package app.magic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MagicCheckerTest {

    @Test
    public void startsWithMagicTellsSevenZipFromOtherBytes() {
        byte[] sevenZip = {'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c, 0, 4};
        assertTrue(MagicChecker.startsWithMagic(sevenZip, 8));
        // With a length of 5 the same bytes fail, so only the given length of the array is
        // compared.
        assertFalse(MagicChecker.startsWithMagic(sevenZip, 5));
        assertFalse(MagicChecker.startsWithMagic(new byte[]{'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1d}, 6));
        assertFalse(MagicChecker.startsWithMagic(new byte[]{'P', 'K', 3, 4, 20, 0}, 6));
    }
}
