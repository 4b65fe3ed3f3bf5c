/*
 * Checks that a PolicyUrlSpan rebuilt through its CREATOR opens its URL when clicked. The parcel
 * is written as URL string, then label string, and rewound to position 0 before reading.
 */
package com.common.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A policy link opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class PolicyUrlSpanTest {

    @Test
    public void aClickOpensTheUrl() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("https://www.vendor.example/app/shoudiantong/privacy.html");
        parcel.writeString("privacy");
        parcel.setDataPosition(0);
        PolicyUrlSpan span = PolicyUrlSpan.CREATOR.createFromParcel(parcel);

        Application app = RuntimeEnvironment.getApplication();
        span.onClick(new TextView(app));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.vendor.example/app/shoudiantong/privacy.html"), opened.getData());
        // The TextView's context is the Application rather than an Activity, and the started view
        // intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
