/*
 * Checks that CMOGsonBuilder's two date formats round-trip one fixed instant. The ISO form writes
 * seconds precision with no zone and also reads a form with an offset. The .NET form wraps the
 * epoch milliseconds as /Date(...)/.
 */
package com.quaritra.compliance.androidv17;

import android.app.Application;

import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Constants reads android.os.Build, so this runs in Robolectric, without the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateSerializationTest {
    private static final Date DATE = new Date(1500000000000L); // 2017-07-14T02:40:00Z, whole seconds

    @Test
    public void isoDatesReadBack() {
        Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
        String json = gson.toJson(DATE);

        // The regex rejects fractional seconds and any written Z or offset; equality after reading
        // back holds because DATE has no milliseconds.
        assertTrue(json, json.matches("\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\""));
        assertEquals(DATE, gson.fromJson(json, Date.class));
        // 04:40 at +02:00 is 02:40 UTC, the instant of DATE, so the offset is applied on reading.
        assertEquals(DATE, gson.fromJson("\"2017-07-14T04:40:00+02:00\"", Date.class));
    }

    @Test
    public void dotNetDatesReadBack() {
        Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET).build();
        String json = gson.toJson(DATE);

        assertEquals("\"/Date(1500000000000)/\"", json);
        assertEquals(DATE, gson.fromJson(json, Date.class));
    }
}
