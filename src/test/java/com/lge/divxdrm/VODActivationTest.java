package com.lge.divxdrm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.lge.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * DivX VOD registration (settings "vod_activation"): without an activated DivX DRM the device
 * reads as not registered, and the dialog asks for registration with no code to show.
 */
@RunWith(RobolectricTestRunner.class)
public class VODActivationTest {
    @Test
    public void unactivatedDeviceIsAskedToRegisterWithoutCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new VODActivation(activity).showDivXVodDialog(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        CharSequence message = Shadows.shadowOf(dialog)
                .getMessage();
        String notRegistered = activity.getString(
                R.string.STR_lgeVideoplayer_DIVXREGISTINFONCODE_MLINE);
        assertTrue(message.toString().startsWith(notRegistered + "N/A"));
    }
}
