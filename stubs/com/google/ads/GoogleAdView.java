// Stand-in for the AdSense SDK's banner view, which no registry serves: it takes the banner's
// place in the layout and shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GoogleAdView extends View
{
    public GoogleAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void showAds(AdSenseSpec spec)
    {
    }
}
