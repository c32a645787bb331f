/*
 * Robolectric tests that open dlg's dialog through ExampleActivity and then inspect it through
 * ShadowDialog. They find its image, JOIN TELEGRAM button and NO THANKS button by ids 200, 500 and
 * 600. They cover the default look, what each button does, how dlg.settings changes behavior,
 * failure cases and the size math. dlg.settings is static and shared, so tests that overwrite it
 * depend on the @After restore.
 */
package com.IxvoNex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class dlgTest {

    /**
     * Taken when the class loads, before any test changes it, so it holds the default settings
     * string.
     */
    private static final String SETTINGS = dlg.settings;

    @After
    public void reset() {
        // Without this restore, a string set by one test would carry into every later test in the
        // same JVM.
        dlg.settings = SETTINGS;
    }

    private static Activity host() {
        // setup() drives the activity through onCreate, which calls dlg.Show.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Idling runs any work queued on the main looper before the test starts asserting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there was no dialog or it has been dismissed, so tests can assert that
        // nothing is visible.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Dialog showAgain(Activity activity) {
        // Clears the latest-dialog record so that an earlier dialog cannot be mistaken for a new
        // one.
        ShadowDialog.reset();
        dlg.Show(activity);
        return shown();
    }

    @Test
    public void showOpensTheDialogFromTheAsset() {
        Activity activity = host();
        Dialog dialog = shown();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());

        View image = dialog.findViewById(200);
        assertTrue(image instanceof dlg.CustomImageView);
        // The image asset is decoded into a 64 by 32 bitmap background.
        BitmapDrawable drawable = (BitmapDrawable) image.getBackground();
        assertEquals(64, drawable.getBitmap().getWidth());
        assertEquals(32, drawable.getBitmap().getHeight());

        assertEquals("JOIN TELEGRAM", ((Button) dialog.findViewById(500)).getText().toString());
        assertEquals("NO THANKS", ((Button) dialog.findViewById(600)).getText().toString());
        View layout = (View) image.getParent();
        // The default settings give a dark gray layout and no toast.
        assertEquals(Color.DKGRAY, ((ColorDrawable) layout.getBackground()).getColor());
        // After the first display, the "view" counter in the "dialog" preferences is 1.
        assertEquals(1, activity.getSharedPreferences("dialog", Context.MODE_PRIVATE).getInt("view", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void joinOpensTheChannelAndCloses() {
        Activity activity = host();
        Dialog dialog = shown();
        dialog.findViewById(500).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://t.me/examplechannel", started.getDataString());
        assertFalse(dialog.isShowing());
        // Once the user has made a choice, a second Show call displays nothing.
        assertNull(showAgain(activity));
    }

    @Test
    public void noThanksCloses() {
        Activity activity = host();
        Dialog dialog = shown();
        dialog.findViewById(600).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        assertNull(showAgain(activity));
    }

    @Test
    public void settingsRuleTheDialog() {
        // With these values, the layout turns white, a toast shows the channel handle, and the
        // dialog still reappears after NO THANKS.
        dlg.settings = ";chetchick:2;Theme:1;Toast:1";
        Activity activity = host();
        Dialog dialog = shown();
        View layout = (View) dialog.findViewById(200).getParent();
        assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals("@examplechannel", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(600).performClick();
        assertNotNull(showAgain(activity));
    }

    @Test
    public void mistakesShowNothing() {
        // This malformed settings string makes Show display nothing.
        dlg.settings = ";chetchick:one;Theme:2;Toast:0";
        host();
        assertNull(shown());

        dlg.settings = SETTINGS;
        // A plain Activity is used so that no dialog has been shown during setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Swapping in the system AssetManager means the dialog's asset cannot be read, so Show
        // displays nothing.
        dlg.Show(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertNull(shown());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void layUsesTheShorterSide() {
        // Width 1080dp and height 1920dp at mdpi give 22.
        assertEquals(22, dlg.lay());
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape swaps width and height, but the result stays 22 because only the shorter side
        // counts.
        assertEquals(22, dlg.lay());
    }

    @Test
    public void imageIsHalfAsHighAsWide() {
        dlg.CustomImageView view = new dlg.CustomImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The measured height is half the exact width: 1080 gives 540.
        assertEquals(540, view.getMeasuredHeight());
        view.measure(View.MeasureSpec.makeMeasureSpec(3, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // An odd width of 3 gives 2, so the half is not truncated down to 1.
        assertEquals(2, view.getMeasuredHeight());
    }
}
