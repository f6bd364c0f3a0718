/*
 * Pins readableFileSize outputs at unit boundaries: 1023 bytes stay "B", while 1024 and its
 * multiples step to KB, MB and GB.
 */
package regin.ua.khalsa.utils;

import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SizeUtilsTest {

    @Test
    public void sizeTakesTheLargestUnitThatKeepsItAtOneOrMore() {
        // The expected strings use US grouping and decimal marks, so the locale is fixed first.
        Locale.setDefault(Locale.US);
        assertEquals("0 B", SizeUtils.readableFileSize(0));
        assertEquals("1,023 B", SizeUtils.readableFileSize(1023));
        assertEquals("1 KB", SizeUtils.readableFileSize(1024));
        assertEquals("1.5 MB", SizeUtils.readableFileSize(1536 * 1024));
        // 3L keeps the product long: 3,221,225,472 overflows int.
        assertEquals("3 GB", SizeUtils.readableFileSize(3L * 1024 * 1024 * 1024));
    }
}
