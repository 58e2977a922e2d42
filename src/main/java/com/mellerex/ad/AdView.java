/*
 * Shows rotating banner ads inside a RelativeLayout. The constructor stores device and screen
 * details in static fields, reads styling, refresh, visibility and close-button options from
 * layout attributes in the app's own namespace, and starts a background upload task. requestAd
 * starts a request thread guarded by the loading flag. The static helpers loadAds, showAds and
 * playTransition take the view as an argument: they fetch the ad list, fill two stacked
 * AdBannerView containers with the previous and current ad, animate between them and clear
 * loading. A java.util.Timer running AdRotationTask starts and stops as visibility, window focus
 * and window attachment change.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

public class AdView extends RelativeLayout {
	private final static String logTag = "AdMellerex SDK";

	Callback listener;
	
    /**
     * Static so setAppInfo can set them before any AdView exists; each constructor copies them
     * into appIdCache and channelCache, so later changes do not reach views that already exist.
     */
    public static String appId = "";
    public static String channel = "";
    /**
     * Seconds used when the refreshInterval attribute is absent, turned into milliseconds in the
     * constructor, e.g. 20 becomes 20000.
     */
    public static int defaultRefreshSeconds = 20;
    /**
     * Period of the rotation timer in milliseconds, where 0 means no timer; only assigned when
     * layout attributes are given, so a view built from code alone keeps 0.
     */
    int refreshIntervalMs;
    /**
     * When true, the view is hidden at construction and getVisibility reports GONE until showAds
     * has built the first banner container.
     */
    private boolean goneWithoutAd = true;
    private boolean hasControlButton = false;
    public static int defaultHeightDp = 54; 
    /**
     * Banner height in pixels, which onMeasure forces as the measured height; only assigned when
     * layout attributes are given.
     */
    public int adHeight;
    private int backgroundColor;
    private int textColor;
    
    int currentIndex = 0;
    /**
     * Holds the transition playTransition picked last, in the range 0 to 5.
     */
    int transitionType = 1;
    int mode;
    
    // app id and channel used for ad requests
    String appIdCache = "";
    String channelCache = "";
    
    // close button
    Bitmap closeButtonBitmap = null;
    ImageView closeButton = null;

    Timer refreshTimer;
    // device and screen info
    public static String deviceId;
    public static String deviceModel;
    public static String subscriberId;
    public static String screenSize;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; the whole-view fade in
     * playTransition runs only while it is true.
     */
    boolean mAttached;
    // the refresh timer ran when the view was detached
    private boolean timerDetached;
    boolean windowFocused = true;
    private boolean testing = false;
    
    Context context;
    
    byte[] uploadData = new byte[0];
    // number of ad lists requested so far
    int requestCount = 0;

    Handler handler;
    AdBannerView currentContainer, nextContainer;
    /**
     * Holds AdInfo items, cast on each get in showAds, and replaced by every fetch in loadAds.
     */
    ArrayList ads;

    /**
     * Slide animation sets built on first use in playTransition and reused by later transitions.
     */
    AnimationSet slideOutUpSet, slideInUpSet, slideOutDownSet, slideInDownSet;
    AnimationSet slideOutLeftSet, slideInRightSet, slideOutRightSet, slideInLeftSet;
    AlphaAnimation fadeAnimation;
    Rotate3dAnimation rotateAnimation, rotateAnimationBack;

    /**
     * Set by requestAd before it starts a request thread, and cleared by playTransition or
     * resetLoading; while it is set, further requestAd calls do nothing.
     */
    boolean loading;
        
    public AdView(Context context) {
    	this(context, null, 0);
    }
    
    public AdView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    private AdView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, 0);
    	this.context = context;
    	// The static device fields are overwritten by every construction, so all AdView instances
    	// see the values of the last one built. A null or empty subscriber id is replaced by a
    	// fixed fallback string.
    	subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    	if(subscriberId == null || "".equals(subscriberId)){
    		subscriberId = "460001234567890";
    	}
    	deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	deviceModel = Build.MODEL;
    	// A model name equal to "sdk" is replaced with a fixed model string.
    	if("sdk".equals(deviceModel)){
    		deviceModel = "XT883";
    	}
    	WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	// Stored as width*height in pixels, e.g. 480*800.
    	screenSize = windowManager.getDefaultDisplay().getWidth() 
    	+ "*" + windowManager.getDefaultDisplay().getHeight();
    	
    	// Taken from the static app info at this moment, so setAppInfo must be called before the
    	// view is built for its values to be used in requests.
    	appIdCache = appId;
    	channelCache = channel;

    	mAttached = false;
    	setFocusable(true);
    	setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    	setClickable(true);
    	
    	// These defaults are kept when no attributes are present, and they still feed textColor
    	// and the background color below.
    	int mTitleColor = AdBannerView.defaultTitleColor;
        int mDescColor = AdBannerView.defaultDescColor;
        float mTitleSize = AdBannerView.defaultTitleSizeLarge;
        float mDescSize = AdBannerView.defaultTitleSizeLarge;
        int mTitleColorImage = AdBannerView.defaultTitleColor;
        int mDescColorImage = AdBannerView.defaultDescColor;
        float mTitleSizeImage = AdBannerView.defaultTitleSizeLarge;
        float mDescSizeImage = AdBannerView.defaultTitleSizeLarge;
        int mBackgroundColor = AdBannerView.defaultBackgroundColor;
        
    	if(attrs != null)
    	{
    		// Attributes are looked up under the app's own package namespace, so the layout XML
    		// must declare that namespace for any of them to be found.
    		String xmlns = "http://schemas.android.com/apk/res/"+ context.getPackageName();

    		//read configure attributes from customized xml namespace
    		mTitleColor = attrs.getAttributeUnsignedIntValue(xmlns, 
    				"textMainColor", AdBannerView.defaultTitleColor);
    		mDescColor = attrs.getAttributeUnsignedIntValue(xmlns, 
    				"textSubColor", AdBannerView.defaultDescColor);
    		mTitleSize = attrs.getAttributeFloatValue(xmlns, 
    				"textMainSize", AdBannerView.defaultTitleTextSize);
    		mDescSize = attrs.getAttributeFloatValue(xmlns, 
    				"textSubSize", AdBannerView.defaultDescTextSize);
            mTitleColorImage = attrs.getAttributeIntValue(xmlns, 
            		"imageTextMainColor", AdBannerView.defaultImageTitleColor);
            mDescColorImage = attrs.getAttributeIntValue(xmlns, 
            		"imageTextSubColor", AdBannerView.defaultImageDescColor);
            mTitleSizeImage = attrs.getAttributeFloatValue(xmlns, 
            		"imageTextMainSize", AdBannerView.defaultImageTitleTextSize);
            mDescSizeImage = attrs.getAttributeFloatValue(xmlns, 
            		"imageTextSubSize", AdBannerView.defaultImageDescTextSize);
            mBackgroundColor = attrs.getAttributeUnsignedIntValue(xmlns, 
            		"backgroundColor", AdBannerView.defaultBackgroundColor);
            
            // get the refresh parameter
            int refreshInterval = attrs.getAttributeIntValue(xmlns, "refreshInterval",
            		defaultRefreshSeconds);
            // A value of 0 or less turns rotation off, while 1 or 2, or anything above 600, goes
            // to AdInfo.throwIllegalArgument. For example, 30 gives refreshIntervalMs 30000.
            if (refreshInterval <= 0) {
                refreshInterval = 0;
            } else if (refreshInterval < 3) {
                AdInfo.throwIllegalArgument("AdView.setRequestInterval(" + refreshInterval +
                        ") seconds must be >= 3");
            } else if (refreshInterval > 600) {
                AdInfo.throwIllegalArgument("AdView.setRequestInterval(" + refreshInterval +
                        ") seconds must be <= 600");
            }
            refreshIntervalMs = refreshInterval * 1000;
            
            // read if go gone
            goneWithoutAd = attrs.getAttributeBooleanValue(xmlns, "isGoneWithoutAd", 
            		goneWithoutAd);
            // The view is hidden right away; this setVisibility call does not start the timer,
            // because only VISIBLE does.
            if(goneWithoutAd)
            	setVisibility(View.GONE);
            
            testing = attrs.getAttributeBooleanValue(xmlns, "testing", false );

            // read hasControlButton
            hasControlButton = attrs.getAttributeBooleanValue(xmlns, "hasControlButton", hasControlButton);
            if(hasControlButton)
            {
            	DisplayMetrics docMatrix = new DisplayMetrics();
            	// close.png is read from the package of this class on the classpath. On screens
            	// wider than 720 px it is scaled to 200x200 pixels, otherwise it is used at its
            	// decoded size. A non-null bitmap is what later makes showAds add the close
            	// button.
            	InputStream closeIcon = AdView.class.getResourceAsStream("close.png");
            	if(context.getResources().getDisplayMetrics().widthPixels > 720)
            	{
            		closeButtonBitmap = Bitmap.createScaledBitmap(
            				BitmapFactory.decodeStream(closeIcon),
            				200,200,true);
            	}
            	else
            	{
            		closeButtonBitmap = BitmapFactory.decodeStream(closeIcon);
            	}
            	// The stream is closed once decoding is done, and a failure to close is ignored
            	// because the bitmap already exists.
            	try {
            		closeIcon.close();
            	} catch (IOException e) {
            	}
            }
            
            // banner height in dp, taken from the attributes or the default
            int phyHeight = attrs.getAttributeIntValue(xmlns, "height", 0);
            // For example, height 50 at density 2.0 gives 100 px, and with no height given, 54 dp
            // at density 1.5 gives 81 px.
            if(phyHeight > 0)
            	adHeight = (int)(phyHeight * context.getResources().getDisplayMetrics().density);
            else
            	adHeight = (int) (defaultHeightDp * context.getResources().getDisplayMetrics().density);
            // These fields are static, so the styling from this view's attributes becomes the
            // default for every AdBannerView created afterwards, in this and in other AdView
            // instances.
            AdBannerView.defaultBackgroundColor = mBackgroundColor;
            AdBannerView.defaultTitleColor = mTitleColor;
            AdBannerView.defaultTitleTextSize = mTitleSize;
            AdBannerView.defaultDescColor = mDescColor;
            AdBannerView.defaultDescTextSize = mDescSize;
            AdBannerView.defaultImageTitleColor = mTitleColorImage;
            AdBannerView.defaultImageTitleTextSize = mTitleSizeImage;
            AdBannerView.defaultImageDescColor = mDescColorImage;
            AdBannerView.defaultImageDescTextSize = mDescSizeImage;
            
    	} 

    	{
    		// ORing in 0xff << 24 forces full alpha, e.g. 0x336699 becomes 0xff336699.
    		textColor = 0xff << 24 | mTitleColor;
    		if(currentContainer != null)
    			currentContainer.setDescColor(mTitleColor);
    	}
    	
    	invalidate();
        // This goes through the overridden setBackgroundColor below, which at this point only
        // stores the color, since no banner container exists yet.
        setBackgroundColor(mBackgroundColor);

    	// upload data in the background
		new StatUploadTask(this, this.context).execute("uploaddata");
		
        // Handler() binds to the Looper of the current thread, so its posts run on the thread that
        // constructed the view.
        if (handler == null) {
            handler = new Handler();
        }
    }

    // fills the two banner views with the previous and the current ad
    static void showAds(AdView view, int index) {
    	Context context = view.getContext();
    	int previousIndex;
    	// The previous ad wraps around: with 5 ads, index 0 gives 4, index 3 gives 2 and index 1
    	// gives 0. The ads list must not be empty, because index 0 on an empty list asks for
    	// position -1.
    	if (index == 0) {
    		previousIndex = view.ads.size() - 1;
    	} else if (index - 1 > 0) {
    		previousIndex = index - 1;
    	} else {
    		previousIndex = 0;
    	}
    	// Both containers are created once and reused through refresh on later calls.
    	if (view.currentContainer == null) {
    		// Each container spans the full width at adHeight. The current container gets the
    		// previous ad with false as its last argument, and the next container gets the ad at
    		// index with true.
    		view.currentContainer = new AdBannerView((AdInfo) view.ads.get(previousIndex), context, view, false);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
    		view.currentContainer.setLayoutParams(params);
    		view.addView(view.currentContainer);
    	} else {
    		view.currentContainer.refresh((AdInfo) view.ads.get(previousIndex), context, false);
    	}
    	if (view.nextContainer == null) {
    		view.nextContainer = new AdBannerView((AdInfo) view.ads.get(index), context, view, true);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
    		view.nextContainer.setLayoutParams(params);
    		view.addView(view.nextContainer);
    	} else {
    		view.nextContainer.refresh((AdInfo) view.ads.get(index), context, true);
    	}
    	// The close button is added only once, after both banners, so it is drawn above them at
    	// the top right. It exists only when the constructor loaded a close bitmap.
    	if (view.closeButtonBitmap != null && view.closeButton == null) {
    		view.closeButton = new ImageView(context);
    		view.closeButton.setOnClickListener(new CloseButtonListener(view));
    		view.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
    		view.closeButton.setImageBitmap(view.closeButtonBitmap);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		view.closeButton.setLayoutParams(params);
    		view.addView(view.closeButton);
    	}
    	// Both containers end up visible and stacked in the same place, and playTransition's
    	// animation decides which one shows.
    	view.currentContainer.setVisibility(View.VISIBLE);
    	view.nextContainer.setVisibility(View.VISIBLE);
    }

    // fades the whole view in, or plays a randomly chosen transition between the two banners
    static void playTransition(AdView view, int index, boolean fadeWholeView) {
    	// While nextContainer is null this does nothing and leaves loading set. Any non-zero index
    	// skips all animation but still reaches finally, which clears loading.
    	if (view.nextContainer != null) {
    		try {
    			if (index == 0) {
    				// The whole AdView fades in over 800 ms, and only while attached; fillAfter
    				// keeps it fully opaque afterwards.
    				if (fadeWholeView) {
    					if (view.mAttached) {
    						AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
    						animation.setDuration(800L);
    						animation.startNow();
    						animation.setFillAfter(true);
    						animation.setInterpolator(new AccelerateInterpolator());
    						view.startAnimation(animation);
    					}
    				} else {
    					// One of six transitions is picked at random: for example, Math.random()
    					// of 0.4237 gives 423, and 423 % 6 = 3, a slide to the left.
    					view.transitionType = (int) (Math.random() * 1000.0) % 6;
    					switch (view.transitionType) {
    						case 0: {
    							// rotate the new banner in
    							view.nextContainer.setVisibility(View.VISIBLE);
    							view.currentContainer.setVisibility(View.GONE);
    							// The pivot is the view's center, with a depth of -0.4 times the
    							// width, e.g. -192 for a view 480 px wide. The rotation is built
    							// once, and later calls only update its pivot, so the current size
    							// is used each time.
    							float centerX = view.getWidth() / 2.0F;
    							float centerY = view.getHeight() / 2.0F;
    							float depthZ = -0.4F * view.getWidth();
    							if (view.rotateAnimation == null) {
    								view.rotateAnimation = new Rotate3dAnimation(0.0F, 90.0F, centerX, centerY, depthZ, true);
    								view.rotateAnimation.setDuration(240L);
    								view.rotateAnimation.setFillAfter(true);
    								view.rotateAnimation.setInterpolator(new AccelerateInterpolator());
    								view.rotateAnimation.setAnimationListener(new FlipAnimationListener(view));
    							} else {
    								view.rotateAnimation.setPivot(centerX, centerY, depthZ);
    							}
    							view.nextContainer.startAnimation(view.rotateAnimation);
    							break;
    						}
    						case 1:
    							// slide up
    							if (view.slideOutUpSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, -1.0F));
    								set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideOutUpSet = set;
    							}
    							if (view.slideInUpSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideInUpSet = set;
    							}
    							view.currentContainer.startAnimation(view.slideOutUpSet);
    							view.nextContainer.startAnimation(view.slideInUpSet);
    							break;
    						case 2:
    							// slide down
    							if (view.slideOutDownSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 1.0F));
    								set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideOutDownSet = set;
    							}
    							if (view.slideInDownSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideInDownSet = set;
    							}
    							view.currentContainer.startAnimation(view.slideOutDownSet);
    							view.nextContainer.startAnimation(view.slideInDownSet);
    							break;
    						case 3:
    							// slide to the left
    							if (view.slideOutLeftSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideOutLeftSet = set;
    							}
    							if (view.slideInRightSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideInRightSet = set;
    							}
    							view.currentContainer.startAnimation(view.slideOutLeftSet);
    							view.nextContainer.startAnimation(view.slideInRightSet);
    							break;
    						case 4:
    							// slide to the right
    							if (view.slideOutRightSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideOutRightSet = set;
    							}
    							if (view.slideInLeftSet == null) {
    								AnimationSet set = new AnimationSet(view.context, null);
    								set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
    										Animation.RELATIVE_TO_PARENT, 0.0F));
    								set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    								set.setFillAfter(true);
    								set.setDuration(800L);
    								view.slideInLeftSet = set;
    							}
    							view.currentContainer.startAnimation(view.slideOutRightSet);
    							view.nextContainer.startAnimation(view.slideInLeftSet);
    							break;
    						case 5:
    							// fade the new banner in
    							if (view.fadeAnimation == null) {
    								AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
    								animation.setDuration(1000L);
    								animation.setFillAfter(true);
    								animation.setInterpolator(new AccelerateInterpolator());
    								view.fadeAnimation = animation;
    							}
    							view.currentContainer.setVisibility(View.VISIBLE);
    							view.nextContainer.setVisibility(View.VISIBLE);
    							view.nextContainer.startAnimation(view.fadeAnimation);
    							break;
    						default:
    							break;
    					}
    				}
    			}
    		} catch (Exception e) {
    			// Failures while animating are logged, not rethrown, and finally clears loading on
    			// every path through the try, so requestAd can run again.
    			Log.e(logTag, "Unhandled exception placing AdContainer into AdView.", e);
    		} finally {
    			view.loading = false;
    		}
    	}
    }

    /**
     * This only affects AdView instances constructed after the call, because each one copies these
     * values in its constructor.
     */
    public static void setAppInfo(String AppId, String Channel) {
    	appId = AppId;
    	channel = Channel;
    }

	/**
	 * Starts a timer that runs AdRotationTask at once and then every refreshIntervalMs, or cancels
	 * it. The lock keeps a start and a stop from running together on refreshTimer. Starting again
	 * while a timer runs does nothing. A cancelled Timer cannot schedule again, so it is set to
	 * null and the next start makes a new one.
	 */
	private void updateRefreshTimer(boolean transitioningToVisible) {
	    synchronized (AdView.this) {
		    if (transitioningToVisible && refreshIntervalMs > 0) {
		        if (refreshTimer == null) {
	                refreshTimer = new Timer();
	                refreshTimer.schedule(new AdRotationTask(this), 0, refreshIntervalMs);
		        }
		    } else if (!transitioningToVisible || refreshIntervalMs == 0) {
		        if (refreshTimer != null) {
		            refreshTimer.cancel();
		            refreshTimer.purge();
		            refreshTimer = null;
		        }
		    }
	    }
	}

	// requests a new ad list, at most three times
	static ArrayList loadAds(AdView view) {
		ArrayList list;
		// Fetches happen at counts 0, 1 and 2, so there are at most three per view; after that,
		// null is returned and ads is left unchanged. Each fetch replaces ads with whatever
		// fetchAds returns, even null.
		if (view.requestCount > 2) {
			list = null;
		} else {
			view.ads = AdRequestHelper.fetchAds(view, view.appIdCache, view.channelCache);
			view.requestCount++;
			list = view.ads;
		}
		return list;
	}

	/**
	 * Returns the real visibility of the layout, bypassing the GONE that the getVisibility
	 * override may report.
	 */
	static int getSuperVisibility(AdView view) {
		return view.superGetVisibility();
	}

	static void resetLoading(AdView view) {
		view.loading = false;
	}

	/**
	 * This has the same effect as the view losing visibility: the timer is cancelled and cleared.
	 */
	static void stopRefreshTimer(AdView view) {
		view.updateRefreshTimer(false);
	}
    
    public final void setListener(Callback listener) {
    	this.listener = listener;
    }

    public final boolean isTesting() {
    	return testing;
    }
    
    public final void requestAd() {
    	// A second call while a request is still in flight does nothing until playTransition or
    	// resetLoading clears loading.
    	if (loading) {
    		if (Log.isLoggable(logTag, Log.DEBUG)) {
    		}
    	}
    	else {
	    	loading = true;
	    	new AdRequestThread(this).start();
    	}
    }

    @Override
    public int getVisibility() {
    	// Reports GONE while goneWithoutAd is set and showAds has not yet built a container, even
    	// if the layout itself is visible.
    	return goneWithoutAd && currentContainer == null ?
    			View.GONE : super.getVisibility();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	mAttached = true;
        super.onAttachedToWindow();
        // The timer is restarted only if it was running at the last detach.
        if (timerDetached) {
        	timerDetached = false;
        	updateRefreshTimer(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
    	mAttached = false;
    	// This must be recorded before updateRefreshTimer(false) sets refreshTimer to null.
    	timerDetached = refreshTimer != null;
    	updateRefreshTimer(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Keeps whatever width the layout measured, but always replaces the height with adHeight.
    	setMeasuredDimension(getMeasuredWidth(), adHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	windowFocused = hasWindowFocus;
    	// Gaining window focus starts the timer, and losing focus stops it.
    	updateRefreshTimer(hasWindowFocus);
    }

    @Override
    public void setBackgroundColor(int color) {
    	// The color is stored with alpha forced to 0xff, e.g. 0x80000000 becomes 0xff000000, and
    	// the raw color is passed on to the current banner if one exists.
    	backgroundColor = 0xff << 24 | color;
    	
    	if (currentContainer != null)
    	{
    		currentContainer.setBackgroundColor(color);
    	}
    	invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
        // Only VISIBLE starts the timer; GONE or INVISIBLE leave a running timer alone.
        if (visibility == View.VISIBLE) {
            updateRefreshTimer(true);
        }
    }

    /**
     * Lets the static getSuperVisibility reach the inherited visibility past this class's
     * override.
     */
    private int superGetVisibility() {
    	return super.getVisibility();
    }
}
