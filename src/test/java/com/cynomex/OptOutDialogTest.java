/*
 * Checks the opt-out dialog that AdActivity shows. Its WebView loads the user service's pref/set
 * page for this device and key, and a loading text is removed when the page finishes. The close
 * button's background changes colour when pressed, and a click closes the dialog and finishes the
 * activity.
 */
package com.cynomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cynomex.toast.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OptOutDialogTest {

    /**
     * One pixel is enough to tell two flat-colour states apart. It assumes each state is a
     * BitmapDrawable at least two pixels wide and high.
     */
    private static int colour(Drawable state) {
        return ((BitmapDrawable) state).getBitmap().getPixel(1, 1);
    }

    @Test
    public void adActivityShowsTheOptOutPageUntilItsCloseButton() {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra(AdActivity.EXTRA_APP_KEY, "demo-key");
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's single RelativeLayout holds the page at index 0 and the button at index 1,
        // plus the loading text until the page finishes.
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) layout.getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL joins the base from the system property, the device id from AdUtils and the key
        // from the intent extra, in that order.
        assertEquals(System.getProperty("cynomex.user.base") + "pref/set?device_id="
                + AdUtils.getDeviceId(activity) + "&app_key=demo-key", url);

        // The loading text goes once the page is there.
        assertEquals(3, layout.getChildCount());
        // Finishing the page by hand removes the loading text, which takes the child count from 3
        // to 2.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(2, layout.getChildCount());

        Button close = (Button) layout.getChildAt(1);
        Drawable states = close.getBackground();
        // The background is a state list, so the pressed state and the empty state must pick
        // drawables of different colours.
        states.setState(new int[] { android.R.attr.state_pressed });
        int pressed = colour(states.getCurrent());
        states.setState(new int[0]);
        assertNotEquals(pressed, colour(states.getCurrent()));

        close.performClick();
        // Idling lets the dismissal run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
