/*
 * Tests the widget provider. An update broadcast must give each widget the clock layout for the
 * number stored under its id, with clock 1 when the entry is missing or out of range. A tap on the
 * clock must open an installed alarm app. Widgets are registered through Robolectric's
 * AppWidgetManager shadow, which also hands back the views the provider produced.
 */
package com.brilevan.plasticineclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PlasticineClockWidgetProviderTest
{
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager mWidgetManager = shadowOf(AppWidgetManager.getInstance(mContext));

    @Test
    public void updateShowsEachWidgetsStoredClockAndClockOneForANewOrOldOne()
    {
        // Four widgets are created; the last gets no stored entry and shows how a new widget is
        // handled.
        int[] ids = mWidgetManager.createWidgets(PlasticineClockWidgetProvider.class, R.layout.clock1_layout, 4);
        // Entries use the same "PlasticineClockPrefs" file and string-of-id keys that the
        // configure screen writes.
        mContext.getSharedPreferences("PlasticineClockPrefs", Context.MODE_PRIVATE).edit()
                .putInt("" + ids[0], 5)
                .putInt("" + ids[1], 7)
                // a raw layout id stored by an older build, which is another layout's id in this one
                .putInt("" + ids[2], R.layout.select_clock)
                .commit();

        // setPackage limits the broadcast to this app's receivers, and the ids extra lists the
        // widgets to update.
        mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(mContext.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // The broadcast is delivered on the main looper, so the receiver runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected results: 5 and 7 as stored, 1 for the out-of-range value and 1 for the missing
        // entry.
        int[] shown = {R.layout.clock5_layout, R.layout.clock7_layout, R.layout.clock1_layout, R.layout.clock1_layout};
        for (int i = 0; i < ids.length; i++)
        {
            View widget = mWidgetManager.getViewFor(ids[i]);
            assertEquals(shown[i], widget.getSourceLayoutResId());
            // No alarm app is installed in this test, and the clock view is expected to carry no
            // click handler.
            assertFalse(widget.findViewById(R.id.clock).hasOnClickListeners());
        }
    }

    @Test
    public void tapOnTheClockOpensTheAlarmApp()
    {
        // Builds a fake alarm app with a content provider and a launcher activity, then installs
        // it into Robolectric's package manager.
        String alarmPackage = "org.example.deskclock";
        PackageInfo alarmApp = new PackageInfo();
        alarmApp.packageName = alarmPackage;
        alarmApp.applicationInfo = new ApplicationInfo();
        alarmApp.applicationInfo.packageName = alarmPackage;
        ProviderInfo provider = new ProviderInfo();
        provider.name = alarmPackage + ".AlarmProvider";
        provider.packageName = alarmPackage;
        alarmApp.providers = new ProviderInfo[] {provider};
        shadowOf(mContext.getPackageManager()).installPackage(alarmApp);
        ComponentName alarmActivity = new ComponentName(alarmPackage, alarmPackage + ".AlarmClock");
        // A MAIN/LAUNCHER filter lets the activity be found as the package's launchable entry.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(alarmActivity);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(alarmActivity, launcher);

        // The widget is created after the install, so the provider's first update already sees the
        // alarm app.
        int id = mWidgetManager.createWidget(PlasticineClockWidgetProvider.class, R.layout.clock1_layout);
        mWidgetManager.getViewFor(id).findViewById(R.id.clock).performClick();

        // The tap must start the alarm app's launcher activity, not merely some intent.
        assertEquals(alarmActivity, shadowOf(mContext).getNextStartedActivity().getComponent());
    }
}
