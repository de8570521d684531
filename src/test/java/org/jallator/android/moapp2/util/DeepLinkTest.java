/*
 * Parses a deep link and checks that scheme and path are split apart, values are fully
 * percent-decoded, and keys without a value are dropped.
 */
package org.jallator.android.moapp2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void splitsPathAndDecodesValuesDroppingKeysWithoutValue() {
        // %2B decodes to "+" rather than a space, and "flag" has no "=", so only url and name
        // remain.
        DeepLink link = new DeepLink(Uri.parse("moapp:openmap?url=http%3A%2F%2Fh%2Fm.json%3Fa%3D1%26b%3D2&flag&name=a%20b%2Bc"));
        assertEquals("moapp", link.scheme);
        assertEquals("openmap", link.path);
        assertEquals("http://h/m.json?a=1&b=2", link.queryParams.get("url"));
        assertEquals("a b+c", link.queryParams.get("name"));
        assertFalse(link.queryParams.containsKey("flag"));
        assertEquals(2, link.queryParams.size());
    }
}
