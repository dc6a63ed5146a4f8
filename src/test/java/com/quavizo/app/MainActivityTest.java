/*
 * Builds MainActivity and, once the main looper has run its queued work, checks three things:
 * HostContext holds the application, fl_container holds a MainFragment titled "Quavizo", and its
 * view pager is shown.
 */
package com.quavizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvitia.sdk.context.HostContext;
import com.quavizo.app.newproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheMainPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during setup runs here, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame requires the very same Application object, not just an equal one.
        assertSame(activity.getApplication(), HostContext.getContext());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MainFragment);
        assertEquals("Quavizo", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View pager = activity.findViewById(R.id.view_pager);
        // isShown is true only if the pager and every ancestor are visible and attached to a
        // window.
        assertTrue(pager.isShown());
    }
}
