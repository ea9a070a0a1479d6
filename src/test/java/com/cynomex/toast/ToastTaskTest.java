/*
 * Runs ToastTask on the Robolectric application twice. With a null ad it must show no toast. With
 * an ad it must show a long toast at the top centre, whose view is a group holding the ad's two
 * strings as its first two TextView children, in constructor order.
 */
package com.cynomex.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynomex.obj.CynoMexAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTaskTest {

    @Test
    public void toastShowsTheAdsViewAtTheTop() {
        new ToastTask(RuntimeEnvironment.getApplication(), null).run();
        // getLatestToast returns null here only because nothing in this test has shown a toast
        // yet.
        assertNull(ShadowToast.getLatestToast());

        new ToastTask(RuntimeEnvironment.getApplication(), new CynoMexAd("Summer sale", "Two albums for one")).run();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        ViewGroup view = (ViewGroup) toast.getView();
        assertEquals("Summer sale", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals("Two albums for one", ((TextView) view.getChildAt(1)).getText().toString());
    }
}
