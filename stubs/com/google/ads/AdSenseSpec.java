// Stand-in for the AdSense SDK for mobile apps, which no registry serves: it keeps the settings
// of an ad request and serves no ads.
package com.google.ads;

public class AdSenseSpec
{
    public enum AdType { TEXT }

    private final String mClientId;
    private String mCompanyName;
    private String mAppName;
    private String mKeywords;
    private String mChannel;
    private AdType mAdType;
    private boolean mAdTestEnabled;

    public AdSenseSpec(String clientId)
    {
        mClientId = clientId;
    }

    public AdSenseSpec setCompanyName(String companyName)
    {
        mCompanyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName)
    {
        mAppName = appName;
        return this;
    }

    public AdSenseSpec setKeywords(String keywords)
    {
        mKeywords = keywords;
        return this;
    }

    public AdSenseSpec setChannel(String channel)
    {
        mChannel = channel;
        return this;
    }

    public AdSenseSpec setAdType(AdType adType)
    {
        mAdType = adType;
        return this;
    }

    public void setAdTestEnabled(boolean adTestEnabled)
    {
        mAdTestEnabled = adTestEnabled;
    }
}
