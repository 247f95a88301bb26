/*
 * Exercises MainActivity's press-and-hold sequence and its help overlay. Holding the weight view
 * makes the result view visible and steps it through drawables, driven by a java.util.Timer that
 * the activity starts on a real background thread. nextImage therefore sleeps in real time and
 * idles the main looper, so image changes posted from that thread take effect. Which image is
 * shown is read from the resource id that Robolectric records when it inflates a drawable.
 */
package us.valbevan.kitchen.alcolovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void touch(View view, int action) {
        // Times and coordinates are all zero, so only the action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int shown(ImageView view) {
        // Relies on the drawable having been inflated from a resource; a drawable built in code
        // would not match any R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Lets the app's own 900 ms timer run in real time until the image changes, or 2 s pass. */
    private static int nextImage(ImageView view) throws InterruptedException {
        int before = shown(view);
        // Twenty rounds of 100 ms give the 2 s cap. If nothing changes in that time, the old id is
        // returned and the caller's assertion decides.
        for (int i = 0; i < 20 && shown(view) == before; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown(view);
    }

    @Test
    public void holdingStepsThroughTheImagesAndReleasingStartsAgain() throws Exception {
        // The live threads are recorded before setup, so the one new thread with java.util.Timer's
        // default "Timer-" name can be picked out. get() throws if the activity started none.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        MainActivity activity = controller.get();
        int flags = activity.getWindow().getAttributes().flags;
        // Both flags are masked out together, so the assertion fails if either one is missing.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        View weight = activity.findViewById(R.id.aaa);
        ImageView result = activity.findViewById(R.id.s);
        assertEquals(View.INVISIBLE, result.getVisibility());

        touch(weight, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(R.drawable.vcx, nextImage(result));
        assertEquals(R.drawable.vbcc, nextImage(result));

        controller.pause();
        // The image stays on vbcc for the whole 2 s wait, which shows that ticks do not advance
        // while the screen is paused.
        assertEquals(R.drawable.vbcc, nextImage(result));
        controller.resume();

        // After the last image the sequence goes back to index images.length / 4.
        Field imageActual = MainActivity.class.getDeclaredField("imageActual");
        imageActual.setAccessible(true);
        // Reflection sets the private index, so the test breaks with NoSuchFieldException if
        // imageActual is renamed or stops being an int.
        imageActual.setInt(activity, 17);
        assertEquals(R.drawable.www, nextImage(result));

        touch(weight, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, result.getVisibility());
        touch(weight, MotionEvent.ACTION_DOWN);
        // Pressing again starts back at vcx, the first image of the hold, so releasing resets the
        // sequence.
        assertEquals(R.drawable.vcx, nextImage(result));
        touch(weight, MotionEvent.ACTION_UP);

        // Leaving the screen ends its timer thread.
        controller.pause().stop().destroy();
        // Waits at most 1 s. A thread still alive after that means the lifecycle calls did not
        // cancel the timer.
        timer.join(1000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void helpOverlayAnimatesUntilTheFirstPressAndFollowsTheLaunchScreensSwitch() {
        // Only create has run here, so the animations checked next must already be started during
        // onCreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ImageView finger = activity.findViewById(R.id.bb);
        View item = activity.findViewById(R.id.d);
        assertNotNull(finger.getAnimation());
        assertNotNull(item.getAnimation());
        controller.start().resume().visible();
        // Advances the main looper by 5 s of simulated time, enough for the overlay's posted steps
        // to bring finger to vdcx.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.vdcx, shown(finger));

        touch(activity.findViewById(R.id.aaa), MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, finger.getVisibility());
        assertEquals(View.INVISIBLE, item.getVisibility());
        touch(activity.findViewById(R.id.aaa), MotionEvent.ACTION_UP);

        // The switch is turned off on the launch screen, and the intent its Start button sends
        // launches the screen. This covers the whole path the help setting takes between the two
        // screens.
        FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
        first.findViewById(R.id.checkBox1).performClick();
        first.findViewById(R.id.go).performClick();
        MainActivity withoutHelp = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        assertEquals(View.INVISIBLE, withoutHelp.findViewById(R.id.bb).getVisibility());
        assertEquals(View.INVISIBLE, withoutHelp.findViewById(R.id.d).getVisibility());
    }
}
