/*
 * Builds a MapConfig from inline JSON plus a deep link, and checks three things: link parameters
 * override the JSON, the bounds follow from centre and deltas, and only numeric keys become POIs,
 * sorted by number.
 */
package org.jallator.android.moapp2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.jallator.android.moapp2.util.DeepLink;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapConfigTest {

    @Test
    public void boundsLinkOverridesAndPoiOrder() throws Exception {
        final JSONObject json = new JSONObject("{centerlat: 47, centerlong: 8, deltalat: 0.2, deltalong: 0.4,"
                + " cluster_pins: 'off', '10': {name: 'c'}, '2': {name: 'b'}, '1': {name: 'a'}, x4: {name: 'x'}}");
        // The JSON says cluster_pins off and the link says on, so clusterPins being true shows the
        // link also wins for that key.
        final MapConfig config = new MapConfig(RuntimeEnvironment.getApplication(), json,
                new DeepLink(Uri.parse("moapp:openmap?url=http%3A%2F%2F127.0.0.1%2Fm.json"
                        + "&centerlat=46&cluster_pins=on")));

        // The link's centerlat replaces the JSON's; the bounds span centre ± half the deltas.
        assertEquals(45.9, config.bounds.southwest.latitude, 1e-9);
        // Worked bounds: latitude 46 ± 0.2/2 gives 45.9 to 46.1; longitude keeps the JSON's 8, and
        // 8 ± 0.4/2 gives 7.8 to 8.2.
        assertEquals(7.8, config.bounds.southwest.longitude, 1e-9);
        assertEquals(46.1, config.bounds.northeast.latitude, 1e-9);
        assertEquals(8.2, config.bounds.northeast.longitude, 1e-9);
        assertTrue(config.clusterPins);

        // Only numeric keys are POIs, in numeric order.
        assertEquals(3, config.pois.size());
        assertEquals("a", config.pois.get(0).name);
        assertEquals("b", config.pois.get(1).name);
        assertEquals("c", config.pois.get(2).name);
    }
}
