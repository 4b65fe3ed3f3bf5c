/*
 * Drives an XListView with synthetic touch gestures under Robolectric and checks which listener
 * callbacks fire and what the header and footer show. setUp attaches a listener that records
 * callback names in heard, enables pull-to-load, gives the list two rows and lays it out. The drag
 * and touch helpers feed MotionEvents straight to onTouchEvent and idle the main looper after each
 * one. That way layout and posted work finish before any assertion reads view text or heights.
 */
package com.pridelin.flashlight.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridelin.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    /**
     * Holds callback names in the order they fired; tests compare its toString, for example [pull,
     * refresh].
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                heard.add("refresh");
            }

            @Override
            public void onLoadMore() {
                heard.add("load");
            }

            @Override
            public void onPullStart() {
                heard.add("pull");
            }
        });
        // Load-more is switched on before the adapter is set, and the footer test depends on it
        // being on from the start.
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(list);
        // Runs the pending layout so that the header and footer have sizes before any gesture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger from y0 to y1 in steps of 20 px, the list laid out after each; up when release. */
    private void drag(float y0, float y1, boolean release) {
        touch(MotionEvent.ACTION_DOWN, y0);
        // The direction and the sign of the step follow from y0 versus y1, and both ends are
        // included. From 100 to 300 the moves are 100, 120, …, 300, eleven in all; from 300 to 100
        // the finger steps down by 20 and ends at 100.
        for (float y = y0; y0 < y1 ? y <= y1 : y >= y1; y += y0 < y1 ? 20 : -20) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        if (release) {
            touch(MotionEvent.ACTION_UP, y1);
        }
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; x stays at 10 and meta state at 0 because
        // the tests vary only y.
        list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        // Lets anything the list posted in response run, so the next event or assertion sees its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return list.getContext().getString(id);
    }

    private int headerHeight() {
        // Height of header_content itself, the full size of the header once laid out.
        return list.findViewById(R.id.header_content).getHeight();
    }

    private int pulledHeight() {
        // Height of header_content's parent, which the tests read as how far the header is
        // currently pulled open; 0 means collapsed.
        return ((View) list.findViewById(R.id.header_content).getParent()).getHeight();
    }

    @Test
    public void pullingFarEnoughRefreshesUntilStopped() {
        // A 200 px drag without lifting the finger switches the hint to the ready text, but
        // refresh waits for the release.
        drag(100, 300, false);
        assertEquals(string(R.string.xlistview_header_hint_ready), text(R.id.header_hint_text));
        touch(MotionEvent.ACTION_UP, 300);
        // pull fires during the gesture, and refresh fires only once the finger lifts.
        assertEquals("[pull, refresh]", heard.toString());
        assertTrue(headerHeight() > 0);
        assertEquals(string(R.string.xlistview_header_hint_loading), text(R.id.header_hint_text));
        // While refreshing, the open area equals the header's full height.
        assertEquals(headerHeight(), pulledHeight());

        list.stopRefresh();
        // The collapse after stopRefresh goes through the looper, so the looper is idled before
        // heights are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pulledHeight());
        assertEquals(string(R.string.xlistview_header_hint_normal), text(R.id.header_hint_text));
    }

    @Test
    public void aShortPullOrADisabledOneDoesNotRefresh() {
        // A 60 px pull, from 100 to 160, reports pull but not refresh, and the header springs back
        // to 0.
        drag(100, 160, true);
        assertEquals("[pull]", heard.toString());
        assertEquals(0, pulledHeight());

        // With refresh disabled, even the 200 px drag records nothing new, not even pull.
        list.setPullRefreshEnable(false);
        drag(100, 300, true);
        assertEquals("[pull]", heard.toString());
    }

    @Test
    public void pullingUpPastTheFooterLoadsMoreUntilDisabled() {
        // Pulling up from 300 to 100 shows the start-load hint in the footer before release.
        drag(300, 100, false);
        assertEquals(string(R.string.xlistview_footer_hint_startload), text(R.id.footer_hint_text));
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals("[load]", heard.toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.footer_progress).getVisibility());
        // A second pull while a load is running does not fire load again.
        drag(300, 100, true);
        assertEquals("[load]", heard.toString());

        // After stopLoadMore the footer returns to its normal hint; once pull-load is disabled,
        // the same gesture fires nothing.
        list.stopLoadMore();
        assertEquals(string(R.string.xlistview_footer_hint_normal), text(R.id.footer_hint_text));
        list.setPullLoadEnable(false);
        drag(300, 100, true);
        assertEquals("[load]", heard.toString());
    }

    @Test
    public void theRefreshTimeShowsOnceSet() {
        // With no time stored, showRefreshTime leaves the time row hidden. Once a time is set, the
        // row shows that exact string.
        list.showRefreshTime();
        assertEquals(View.GONE, list.findViewById(R.id.header_time_layout).getVisibility());
        list.setRefreshTime("2024-01-02 03:04:05");
        list.showRefreshTime();
        assertEquals(View.VISIBLE, list.findViewById(R.id.header_time_layout).getVisibility());
        assertEquals("2024-01-02 03:04:05", text(R.id.header_time));
    }
}
