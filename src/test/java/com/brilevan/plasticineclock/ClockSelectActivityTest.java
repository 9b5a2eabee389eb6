/*
 * Tests the widget's configure screen under Robolectric. Each test registers a fresh widget and
 * opens the activity that the provider's metadata names, passing that widget's id. It then clicks
 * the prev, next, select and buy buttons. It checks the counter text, which clock layout is
 * showing, whether each button is enabled, the slide direction, the stored preference, the
 * widget's view and the activity result. assertShows groups the checks for one clock, and slideX
 * samples where a slide animation places the view.
 */
package com.brilevan.plasticineclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.ads.GoogleAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockSelectActivityTest.RealViewAnimator.class)
public class ClockSelectActivityTest
{
    /** Lets Android's own ViewAnimator decide which clock is shown, in place of Robolectric's shadow. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {}

    /**
     * JUnit builds a new instance for each test, so every test gets its own widget id from
     * addWidget.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mWidgetManager = AppWidgetManager.getInstance(mContext);
    private int mWidgetId;

    @Before
    public void addWidget()
    {
        // Registers a widget bound to the provider with clock 1 as its first view; configure()
        // passes this id and the select test checks it comes back.
        mWidgetId = shadowOf(mWidgetManager).createWidget(PlasticineClockWidgetProvider.class, R.layout.clock1_layout);
    }

    /** Opens the configure activity that the widget's provider info names, as the widget host does. */
    private ActivityController<? extends Activity> configure() throws Exception
    {
        PackageManager pm = mContext.getPackageManager();
        // Reads the appwidget-provider XML that the manifest attaches to the receiver, which is
        // where a host looks up the configure activity.
        XmlResourceParser info = pm.getReceiverInfo(new ComponentName(mContext, PlasticineClockWidgetProvider.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances to the root element, whose attributes include the configure class name.
        while (info.next() != XmlPullParser.START_TAG) {}
        String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(mContext, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        // Proves that the manifest declares the named activity, so a host resolving the intent
        // would reach it.
        assertEquals(configure, pm.resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // visible when the test clicks them.
        return Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup();
    }

    private static void click(Activity activity, int id, int times)
    {
        for (int i = 0; i < times; i++)
        {
            // performClick runs the click handler at once, so the screen's state is updated when
            // this returns.
            activity.findViewById(id).performClick();
        }
    }

    private static ViewAnimator clockView(Activity activity)
    {
        return activity.findViewById(R.id.clock_view);
    }

    private static void assertShows(Activity activity, int clock, int layoutId)
    {
        // The counter reads "N of 9"; for example, two Next clicks from the start show "3 of 9".
        assertEquals(clock + " of 9", ((TextView) activity.findViewById(R.id.current_num_text)).getText().toString());
        // The source layout id of the animator's current child tells which of the nine clock
        // layouts is visible.
        assertEquals(layoutId, clockView(activity).getCurrentView().getSourceLayoutResId());
        // Prev is enabled only above clock 1 and Next only below clock 9, so clock 1 gives Prev
        // off and Next on.
        assertEquals(clock > 1, activity.findViewById(R.id.prev_clock).isEnabled());
        assertEquals(clock < 9, activity.findViewById(R.id.next_clock).isEnabled());
    }

    /** The horizontal offset of a slide at its start (0) or end (its duration), for a 100 px wide view. */
    private static float slideX(Animation animation, long time)
    {
        // Sizes the view and its parent at 100 px so that animations given as fractions of the
        // width resolve to pixels.
        animation.initialize(100, 100, 100, 100);
        // With the start set to 0, the time argument is the time elapsed in milliseconds.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_X is the matrix's x translation, positive to the right.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void configureOpensAtClockOneAndBackCancels() throws Exception
    {
        Activity activity = configure().get();

        assertShows(activity, 1, R.layout.clock1_layout);
        assertTrue(activity.findViewById(R.id.adview) instanceof GoogleAdView);

        activity.onBackPressed();
        // Ending with RESULT_CANCELED tells the widget host that configuration was abandoned.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void nextAndPrevSlideThroughTheNineClocks() throws Exception
    {
        Activity activity = configure().get();
        ViewAnimator clockView = clockView(activity);

        click(activity, R.id.next_clock, 1);
        assertShows(activity, 2, R.layout.clock2_layout);
        // Going forward, the new clock starts to the right (x > 0) and the old one ends to the
        // left at 300 ms.
        assertTrue(slideX(clockView.getInAnimation(), 0) > 0);
        assertTrue(slideX(clockView.getOutAnimation(), 300) < 0);

        // Seven more clicks from clock 2 reach clock 9.
        click(activity, R.id.next_clock, 7);
        assertShows(activity, 9, R.layout.clock9_layout);

        click(activity, R.id.prev_clock, 1);
        assertShows(activity, 8, R.layout.clock8_layout);
        // Going back reverses both slides: the new clock enters from the left and the old one
        // leaves to the right.
        assertTrue(slideX(clockView.getInAnimation(), 0) < 0);
        assertTrue(slideX(clockView.getOutAnimation(), 300) > 0);

        // Seven clicks from clock 8 reach clock 1.
        click(activity, R.id.prev_clock, 7);
        assertShows(activity, 1, R.layout.clock1_layout);

        // A click that reaches Prev at clock 1 finds no clock 0 and changes nothing.
        click(activity, R.id.prev_clock, 1);
        assertShows(activity, 1, R.layout.clock1_layout);
    }

    @Test
    public void selectStoresTheClockPushesItToTheWidgetAndReturnsOk() throws Exception
    {
        Activity activity = configure().get();

        click(activity, R.id.next_clock, 2);
        click(activity, R.id.select_clock, 1);

        // The preference is keyed by the widget id as a string and holds the clock number (3), not
        // a layout id; the default of -1 catches a missing entry.
        assertEquals(3, mContext.getSharedPreferences("PlasticineClockPrefs", Context.MODE_PRIVATE).getInt("" + mWidgetId, -1));
        // Selecting must also push the chosen layout to the widget at once, not wait for the next
        // update.
        assertEquals(R.layout.clock3_layout, shadowOf(mWidgetManager).getViewFor(mWidgetId).getSourceLayoutResId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must carry the widget id back to the host.
        assertEquals(mWidgetId, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyFullVersionOpensItsPageOrLeavesTheScreenWhenNothingCanOpenIt() throws Exception
    {
        Activity activity = configure().get();

        click(activity, R.id.buy_full, 1);
        // Robolectric records a started intent even when no activity could handle it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(mContext.getString(R.string.full_version_url), market.getDataString());

        // From here on, starting an activity that nothing resolves throws, and no app for the full
        // version URL is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.buy_full, 1);
        // Nothing is recorded, and the screen stays open on the same clock, so the activity must
        // absorb the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertShows(activity, 1, R.layout.clock1_layout);
    }

    @Test
    public void recreatedScreenKeepsItsClock() throws Exception
    {
        ActivityController<? extends Activity> controller = configure();

        click(controller.get(), R.id.next_clock, 3);
        // recreate() destroys the activity and rebuilds it from its saved instance state.
        controller.recreate();
        assertShows(controller.get(), 4, R.layout.clock4_layout);

        click(controller.get(), R.id.next_clock, 5);
        controller.recreate();
        assertShows(controller.get(), 9, R.layout.clock9_layout);
        // Prev working after a rebuild shows that the position used for navigation is restored,
        // not only the visible clock.
        click(controller.get(), R.id.prev_clock, 1);
        assertShows(controller.get(), 8, R.layout.clock8_layout);
    }
}
