// Stand-in for the AdSense SDK for mobile apps, which no registry serves: it takes an ad
// request's settings and serves no ads.
package com.google.ads;

public class AdSenseSpec
{
    public enum AdType { TEXT }

    public AdSenseSpec(String clientId)
    {
    }

    public AdSenseSpec setCompanyName(String companyName)
    {
        return this;
    }

    public AdSenseSpec setAppName(String appName)
    {
        return this;
    }

    public AdSenseSpec setKeywords(String keywords)
    {
        return this;
    }

    public AdSenseSpec setChannel(String channel)
    {
        return this;
    }

    public AdSenseSpec setAdType(AdType adType)
    {
        return this;
    }

    public void setAdTestEnabled(boolean adTestEnabled)
    {
    }
}
