/*
 * Builds calendar and contact insert intents from JSON, with the needed write permission granted
 * on the application, and checks the recurrence rule and the name and address extras.
 */
package org.jallator.android.moapp2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.ContactsContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactCalendarIntentsTest {
    /**
     * EVENT leaves both the recurrence_rule object and the outer object open; each case appends
     * its fields and both closing braces.
     */
    private static final String EVENT = "{\"start\":\"2024-05-01T10:00:00+02:00\",\"end\":\"2024-05-01T11:00:00+02:00\","
            + "\"recurrence_rule\":{\"frequency\":\"daily\"";

    @Test
    public void endDateWinsOverCountAndNeitherGivesNoRule() throws Exception {
        // end_date wins over occurence: its 12:00 at +02:00 becomes 10:00 UTC in UNTIL with a Z,
        // COUNT is dropped, and the interval defaults to 1.
        assertEquals("FREQ=DAILY;INTERVAL=1;UNTIL=20240630T100000Z",
                rrule(",\"end_date\":\"2024-06-30T12:00:00+02:00\",\"occurence\":3}}"));
        // Without end_date, occurence becomes COUNT even when it is 0, and the interval of 3 is
        // copied.
        assertEquals("FREQ=DAILY;INTERVAL=3;COUNT=0", rrule(",\"interval\":3,\"occurence\":0}}"));
        // A rule with only a frequency gives no rrule extra at all.
        assertFalse(CalendarIntents.buildCalendarIntent(granted(Manifest.permission.WRITE_CALENDAR), null,
                new JSONObject(EVENT + "}}")).hasExtra("rrule"));
    }

    @Test
    public void emptyFirstNameLeavesLastNameAlone() throws Exception {
        JSONObject contact = new JSONObject("{\"firstname\":\"\",\"lastname\":\"Muster\",\"address_work\":\"Weg 2\","
                + "\"zip_work\":\"79100\",\"city_work\":\"Freiburg\",\"country_work\":\"DE\"}");
        final android.content.Intent intent =
                ContactIntents.buildContactIntent(granted(Manifest.permission.WRITE_CONTACTS), null, contact);
        assertEquals("Muster", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // An empty first name yields just the last name; the address joins street, "zip city" and
        // country with commas, and DE is written as Germany.
        assertEquals("Weg 2,79100 Freiburg,Germany", intent.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    private static String rrule(String recurrence) throws Exception {
        return CalendarIntents.buildCalendarIntent(granted(Manifest.permission.WRITE_CALENDAR), null,
                new JSONObject(EVENT + recurrence)).getStringExtra("rrule");
    }

    private static Context granted(String permission) {
        // The grant is made on the shared application object, so it holds for the rest of the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        return RuntimeEnvironment.getApplication();
    }
}
