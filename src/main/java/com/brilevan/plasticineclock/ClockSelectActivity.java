/*
 * Runs the picker that a home-screen clock widget opens for configuration: the user pages through
 * numbered clock layouts named clock1_layout up to the resource count, then picks one. A
 * ViewSwitcher holds only two inflated clocks at a time. Each page turn swaps the hidden one for
 * the neighbour and animates to it, while mCurrentGlobalViewIdx tracks the 1-based number shown
 * and drives the button states and the "n of m" label. Selecting saves the number under the widget
 * id in shared preferences, asks PlasticineClockWidgetProvider to redraw that widget, and returns
 * RESULT_OK to the host.
 */
package com.brilevan.plasticineclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

public class ClockSelectActivity extends Activity implements View.OnClickListener, Animation.AnimationListener
{
    public static final String LOG_TAG = "PlasticineClock";
    public static final String PREFS_NAME = "PlasticineClockPrefs";

    private LayoutInflater mInflater;
    private ViewSwitcher mClockView;
    private TextView mCurrentClockView;

    private Button mNextClockBtn;
    private Button mPrevClockBtn;
    private Button mSelectClockBtn;
    private Button mBuyFullVersionButton;

    /**
     * The 1-based number of the clock on screen. The buttons that move it are disabled at 1 and at
     * mClockCount, and it is saved across recreation under "idx".
     */
    private int mCurrentGlobalViewIdx;
    private int mClockCount;
    /**
     * The widget being configured, read from the launching intent; it is used as the preference
     * key and echoed back in the result.
     */
    private int mAppWidgetId;

    private Animation mAnimationRightIn;
    private Animation mAnimationRightOut;
    private Animation mAnimationLeftIn;
    private Animation mAnimationLeftOut;

    /**
     * Both switcher children fill the whole switcher.
     */
    private final ViewGroup.LayoutParams mClockViewLayoutParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    private static final String mLayoutNameTemplate = "clock%d_layout";
    private static final String mLayoutNameTemplateWithPrefix = "clock%d_layout";
    private static final String mInfoTextTemplate = "clock";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_clock);

        // This is set first so that leaving without choosing reports cancellation, and the host
        // does not keep an unconfigured widget.
        setResult(RESULT_CANCELED);

        mInflater = getLayoutInflater();

        View contentView = findViewById(R.id.content_view);
        contentView.setBackgroundResource(R.drawable.background);

        mClockView = (ViewSwitcher)findViewById(R.id.clock_view);

        mAnimationRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mAnimationRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        mAnimationLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mAnimationLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        // Only the in-animations get the listener, and its callbacks at the end of the class do
        // nothing.
        mAnimationLeftIn.setAnimationListener(this);
        mAnimationRightIn.setAnimationListener(this);

        // Start on clock 1, or on the clock saved by onSaveInstanceState when the activity is
        // recreated, for example after rotation.
        mCurrentGlobalViewIdx = (savedInstanceState == null? 1 : savedInstanceState.getInt("idx", 1));

        mClockCount = getResources().getInteger(R.integer.clocks_count);
        
        // This runs after mClockCount is read, since initClockView uses it to pick the preloaded
        // neighbour.
        initClockView(mCurrentGlobalViewIdx);

        mNextClockBtn = (Button)findViewById(R.id.next_clock);
        mNextClockBtn.setOnClickListener(this);
        mPrevClockBtn = (Button)findViewById(R.id.prev_clock);
        mPrevClockBtn.setOnClickListener(this);
        mSelectClockBtn = (Button)findViewById(R.id.select_clock);
        mSelectClockBtn.setOnClickListener(this);
        mBuyFullVersionButton = (Button)findViewById(R.id.buy_full);
        mBuyFullVersionButton.setOnClickListener(this);


        mCurrentClockView = (TextView)findViewById(R.id.current_num_text);

        // This is called only once both buttons and the label are found, because it writes to all
        // three.
        updateButtonsAndStatus();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);

        AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID").setCompanyName("ExampleCompany")
                .setAppName(getResources().getString(R.string.app_name))
                .setKeywords("christmas,swiss,clock,merry,widget,holiday,collection,feast,santa,claus,precious,luxury,magic,watch,energy,fun,new,year,forest,tree,children,nature,plasticine,animation,cartoons,decoration,cosy,light,xmas")
                .setChannel("YOUR_ADSENSE_CHANNEL_ID")
                .setAdType(AdSenseSpec.AdType.TEXT);
        adSenseSpec.setAdTestEnabled(false);

        adView.showAds(adSenseSpec);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("idx", mCurrentGlobalViewIdx);
    }

    @Override
    public void onClick(View view)
    {
        // Next and previous move the index and switch views only if prepareClockView loaded the
        // neighbour. The status refresh runs either way.
        if(view == mNextClockBtn)
        {
            if(prepareClockView(true))
            {
                mCurrentGlobalViewIdx++;
                mClockView.showNext();
            }
            updateButtonsAndStatus();
        }
        else if(view == mPrevClockBtn)
        {
            if(prepareClockView(false))
            {
                mCurrentGlobalViewIdx--;
                mClockView.showNext();
            }
            updateButtonsAndStatus();
        }
        else if(view == mSelectClockBtn)
        {
            SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();

            String currentLayoutName = String.format(mLayoutNameTemplate, mCurrentGlobalViewIdx);
            int layoutID = getResources().getIdentifier(currentLayoutName, "layout", getPackageName());
            if (layoutID == 0)
            {
                // layout not found, fall back to the first clock
                layoutID = R.layout.clock1_layout;
            }

            // The key is the widget id as a decimal string, and the value is the clock number,
            // since layout ids can change between builds. PlasticineClockWidgetProvider reads
            // the same key from the same prefs file.
            prefs.putInt("" + mAppWidgetId, layoutID == R.layout.clock1_layout ? 1 : mCurrentGlobalViewIdx);

            // Committed before buildUpdate, which reads this same preference to choose the widget
            // layout.
            prefs.commit();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            PlasticineClockWidgetProvider.buildUpdate(getApplicationContext(), appWidgetManager, new int[]{mAppWidgetId});

            // Returning the widget id with RESULT_OK tells the host the configuration succeeded,
            // replacing the RESULT_CANCELED set in onCreate.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
        else if(view == mBuyFullVersionButton)
        {
            // If no installed app handles the view intent for the store link, the click only logs.
            try
            {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.full_version_url)));
                startActivity(marketIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.d(LOG_TAG, "Failed to find activity to open market page.");
            }
        }
    }

    /**
     * Fills the switcher with the clock to show at index 0 and a neighbour at index 1. The
     * neighbour is the next clock, or the previous one when currentClock is the last; for example,
     * with 5 clocks, currentClock 5 loads clock5_layout and clock4_layout.
     */
    private void initClockView(int currentClock)
    {
        String currentLayoutName = String.format(mLayoutNameTemplate, currentClock);
        int currentViewID = getResources().getIdentifier(currentLayoutName, "layout", getPackageName());
        View currentClockInfo = mInflater.inflate(currentViewID, null);

        String nextLayout = String.format(mLayoutNameTemplate, (currentClock != mClockCount? currentClock + 1 : currentClock - 1));
        int nextViewID = getResources().getIdentifier(nextLayout, "layout", getPackageName());
        View nextClockInfo = mInflater.inflate(nextViewID, null);

        mClockView.addView(currentClockInfo, 0, mClockViewLayoutParams);
        mClockView.addView(nextClockInfo, 1, mClockViewLayoutParams);
    }

    /**
     * Loads the neighbour in the requested direction into the hidden slot and sets matching slide
     * animations. It returns true only when the layout was found and inflated, and the caller then
     * changes the index and calls showNext.
     */
    private boolean prepareClockView(boolean isNext)
    {
        int currentChild = mClockView.getDisplayedChild();
        int indexToRemove = (currentChild == 1?0:1);
        // Only the direction matters here: next gives index + 1 and previous gives index - 1,
        // whichever child is displayed. A result of 0 comes only if the displayed child is neither
        // 0 nor 1. For example, previous from clock 3 prepares clock2_layout.
        int layoutIdxToPrepare = ((currentChild == 1 && isNext)?(mCurrentGlobalViewIdx + 1):
                                  ((currentChild == 0 && isNext)?(mCurrentGlobalViewIdx + 1):
                                   ((currentChild == 1 && !isNext)?(mCurrentGlobalViewIdx - 1):
                                    ((currentChild == 0 && !isNext)?(mCurrentGlobalViewIdx - 1):0))));

        boolean rc = false;
        // Clock 0 has no layout, so going back from clock 1 returns false without touching the
        // views.
        if(layoutIdxToPrepare != 0)
        {
            String layoutToPrepare = String.format(mLayoutNameTemplate, layoutIdxToPrepare);
            int layoutToPrepareID = getResources().getIdentifier(layoutToPrepare, "layout", getPackageName());
            if (layoutToPrepareID != 0)
            {
                try
                {
                    View clockView = mInflater.inflate(layoutToPrepareID, null);
                    // The hidden child is dropped and the new one added at index 1, after the one
                    // on screen, so showNext always reaches it. The direction shows only in the
                    // animations.
                    mClockView.removeViewAt(indexToRemove);
                    mClockView.addView(clockView, 1, mClockViewLayoutParams);
                    // Next and previous use mirrored pairs of the animations loaded in onCreate.
                    if(isNext)
                    {
                        mClockView.setInAnimation(mAnimationRightIn);
                        mClockView.setOutAnimation(mAnimationLeftOut);
                    }
                    else
                    {
                        mClockView.setInAnimation(mAnimationLeftIn);
                        mClockView.setOutAnimation(mAnimationRightOut);
                    }

                    rc = true;
                }
                catch (InflateException e)
                {
                    Log.d(LOG_TAG, "Error! Failed to inflate!" + e.getCause());
                    rc = false;
                }
            }
            else
            {
                Log.d(LOG_TAG, "Error! Failed to find resource ID for: " + layoutToPrepare);
                rc = false;
            }
        }

        return rc;
    }

    /**
     * Disables previous at clock 1 and next at the last clock, and shows the position, for example
     * "3 of 5".
     */
    private void updateButtonsAndStatus()
    {
        mPrevClockBtn.setEnabled(mCurrentGlobalViewIdx > 1);
        mNextClockBtn.setEnabled(mCurrentGlobalViewIdx < mClockCount);

        String currentText = mCurrentGlobalViewIdx + " of " + mClockCount;
        mCurrentClockView.setText(currentText);
    }

    /**
     * These listener callbacks are empty, so no work waits on the animations.
     */
    @Override
    public void onAnimationEnd(Animation animation){}

    @Override
    public void onAnimationRepeat(Animation animation){}

    @Override
    public void onAnimationStart(Animation animation){}
}
