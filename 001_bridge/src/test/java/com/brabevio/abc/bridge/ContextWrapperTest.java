/*
 * Checks that ContextWrapper reports the kind of object it wraps and finds a context from it: an
 * activity gives itself, a view gives the activity it was built with, and a fragment gives null
 * until it is attached to an activity.
 */
package com.brabevio.abc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextWrapperTest {

    @Test
    public void givesTheTypeAndContextOfWhatItWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextWrapper ofActivity = new ContextWrapper(activity);
        assertEquals(ContextWrapper.ContextType.TYPE_ACTIVITY, ofActivity.getContextType());
        assertSame(activity, ofActivity.getContext());

        ContextWrapper ofView = new ContextWrapper(new View(activity));
        assertEquals(ContextWrapper.ContextType.TYPE_VIEW, ofView.getContextType());
        assertSame(activity, ofView.getContext());

        Fragment fragment = new Fragment();
        ContextWrapper ofFragment = new ContextWrapper(fragment);
        assertEquals(ContextWrapper.ContextType.TYPE_FRAGMENT, ofFragment.getContextType());
        // The fragment is not yet added to any activity, so there is no context to give.
        assertNull(ofFragment.getContext());
        // commitNow attaches the fragment at once, so the next call already sees the activity.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        assertSame(activity, ofFragment.getContext());
    }
}
