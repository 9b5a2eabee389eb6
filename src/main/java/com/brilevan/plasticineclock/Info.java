/*
 * Shows the static info layout as a plain activity with no further behaviour.
 */
package com.brilevan.plasticineclock;

import android.app.Activity;
import android.os.Bundle;

public class Info extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);

    }

}
