/*
 * Checks that the app's launcher entry opens the Info activity and that this screen shows the
 * install hint text.
 */
package com.brilevan.plasticineclock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoTest
{
    @Test
    public void launcherIntentStartsInfoWithInstallHints()
    {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent resolves to Info only if the manifest declares Info as the
        // MAIN/LAUNCHER activity.
        assertEquals(Info.class.getName(), launch.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(Info.class, launch).setup().get();
        TextView hint = info.findViewById(R.id.text_hint);
        assertEquals(context.getString(R.string.install_info_text), hint.getText().toString());
    }
}
