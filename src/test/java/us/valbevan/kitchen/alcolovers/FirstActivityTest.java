/*
 * Drives FirstActivity through Robolectric and checks what it does: its window flags, its ad
 * calls, the stored help switch, and what each button starts. The ad classes under stubs only log,
 * so adCalls reads Robolectric's log for a tag to learn which ad calls happened and in what order.
 * The exact lists asserted below rely on each test starting with an empty log. Each test builds
 * its activity with setupActivity, which runs create, start and resume and delivers posted work.
 */
package us.valbevan.kitchen.alcolovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** The calls that the ad stand-in logged under its name, oldest first. */
    static List<String> adCalls(String tag) {
        // Keeps only the message text, so an entry such as the init call compares as the single
        // string shown in the assertions.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void launchShowsTheLaunchScreenWithTheStoredHelpFlag() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);

        // Checked through a mask, because the window may carry other flags as well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // At launch each ad class is called exactly once: SDK init with its app id, the splash,
        // and one interstitial preload.
        assertEquals("[init STARTAPP_APP_ID]", adCalls("StartAppSDK").toString());
        assertEquals("[showSplash]", adCalls("StartAppAd").toString());
        assertEquals("[loadAd]", adCalls("Interstitial").toString());
        // A fresh launch shows the box checked, which matches the default of true read back in the
        // next test.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
        assertEquals("Start", ((Button) activity.findViewById(R.id.go)).getText().toString());
        assertEquals("More", ((Button) activity.findViewById(R.id.more)).getText().toString());
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.policy)).getText().toString());
    }

    @Test
    public void helpSwitchIsStoredAtOnceAndShownOnRelaunch() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        activity.findViewById(R.id.checkBox1).performClick();

        // The default passed here is true, so reading false proves the click itself wrote the
        // value, with no pause or finish in between.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("help", true));
        // The second launch reads the same preferences, so its box must mirror the stored false.
        FirstActivity relaunched = Robolectric.setupActivity(FirstActivity.class);
        assertFalse(((CheckBox) relaunched.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void goOpensTheTesterScreen() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        activity.findViewById(R.id.go).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreShowsTheLoadedInterstitialElseStartAppsAd() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        // The launch-time load has already completed through the looper, so this first press finds
        // the interstitial ready, shows it and requests the next one.
        activity.findViewById(R.id.more).performClick();

        assertEquals("[loadAd, showAd, loadAd]", adCalls("Interstitial").toString());
        assertFalse(adCalls("StartAppAd").contains("showAd"));

        // The next interstitial has not loaded yet, so StartApp's ad shows and both reload.
        activity.findViewById(R.id.more).performClick();
        // Traced: StartApp's log held showSplash from launch, and the fallback adds showAd then
        // loadAd. The interstitial log gains its fourth entry, a second reload.
        assertEquals("[showSplash, showAd, loadAd]", adCalls("StartAppAd").toString());
        assertEquals("[loadAd, showAd, loadAd, loadAd]", adCalls("Interstitial").toString());
    }

    @Test
    public void policyOpensTheDialogWhoseOkRunsAnAd() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        activity.findViewById(R.id.policy).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadowDialog = shadowOf(dialog);
        assertEquals("Privacy policy", shadowDialog.getTitle().toString());
        assertTrue(shadowDialog.getMessage().toString().contains("https://privacy.example/policy"));
        // AlertDialog passes button clicks through a handler message, so the looper must be idled
        // before the OK callback has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adCalls("Interstitial").contains("showAd"));
    }

    @Test
    public void otherAppsOpensThePublishersStorePageElseRunsAnAd() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        activity.showOtherApps();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:ExamplePublisher", intent.getDataString());

        // With checkActivities on, Robolectric throws when no activity resolves the intent. This
        // forces showOtherApps onto its fallback of showing an ad.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.showOtherApps();
        assertTrue(adCalls("Interstitial").contains("showAd"));
    }

    @Test
    public void backRunsStartAppsBackHandlingThenFinishesOnBothScreens() {
        FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
        first.onBackPressed();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();

        // Each screen hands back to StartApp exactly once, giving two entries in total.
        // isFinishing then shows that each screen still finished itself.
        assertEquals(2, adCalls("StartAppAd").stream().filter("onBackPressed"::equals).count());
        assertTrue(first.isFinishing());
        assertTrue(main.isFinishing());
    }
}
