/*
 * Draws the clock widgets: for each widget id it inflates the clock layout chosen in
 * ClockSelectActivity and stored in shared preferences. It also attaches a tap action that opens
 * an alarm app when one is found. The system calls onUpdate, and ClockSelectActivity calls
 * buildUpdate directly after saving a choice.
 */
package com.brilevan.plasticineclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import java.util.List;

public class PlasticineClockWidgetProvider extends AppWidgetProvider
{
    private static final String LOG_TAG = "PlasticineClock";
    private static final String PREFS_NAME = "PlasticineClockPrefs";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        buildUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Scans installed packages for a content provider whose class name contains "Alarm" and takes
     * that package's launch intent. The break leaves only the inner loop, so a later matching
     * package overwrites an earlier one.
     */
    public static void buildUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgInfos = manager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        Intent alarmClockIntent = null;
        if (!pkgInfos.isEmpty())
        {
            for (PackageInfo info : pkgInfos)
            {
                if (info.providers != null)
                {
                    for (int i = 0; i < info.providers.length; i++)
                    {
                        if (info.providers[i].name.contains("Alarm"))
                        {
                            alarmClockIntent =
                                    manager.getLaunchIntentForPackage(info.providers[i].packageName);
                            break;
                        }
                    }
                }
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            // The stored clock number is found by its layout name. -1 marks no stored choice, so a
            // widget that was never configured, or one that holds an older build's raw layout id,
            // finds no layout and shows clock 1.
            int layoutID = context.getResources().getIdentifier(String.format("clock%d_layout",
                    prefs.getInt("" + appWidgetIds[i], -1)), "layout", context.getPackageName());
            if (layoutID == 0)
            {
                // no preference found - display default view
                layoutID = R.layout.clock1_layout;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutID);

            // When no package matches, or the package has no launch activity, the clock area gets
            // no tap action.
            if (alarmClockIntent != null)
            {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, alarmClockIntent, 0);

                views.setOnClickPendingIntent(R.id.clock, pendingIntent);
            }

            // Pushes the views built for this id; ids with no stored choice still get clock 1, and
            // every widget shares the same alarm PendingIntent.
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }
}
