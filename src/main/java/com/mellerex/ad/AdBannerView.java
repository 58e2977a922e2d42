/*
 * Builds an ad banner as a RelativeLayout from an AdInfo and turns presses on it into ad clicks.
 * applyAd picks a layout from ad.adType: 2 shows a bitmap across the full width, 1 shows a title
 * and a description as marquee AutoScrollTextViews or plain TextViews, and 3 puts a narrow image
 * on the left with the same kinds of text to its right. Touch, trackball and key handlers drive
 * setPressed, which stashes the background and darkens the marquee description while pressed. A
 * release while pressed goes to playClickAnimation, which either animates the image and posts a
 * ReportAdThread or calls adData.performClick directly. The view registers itself as the ad's
 * listener, so onOpenStart and onOpenEnd post SwapInThread and SwapOutThread to the UI thread.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AdBannerView extends RelativeLayout implements Animation.AnimationListener, AdActionListener {
	/**
	 * One bold sans-serif typeface, created once and shared by every text view this class builds.
	 */
	private final static Typeface bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	
	/**
	 * These public statics are read each time applyAd runs, as fallbacks when an ad field is null,
	 * empty or "default"; changing them affects banners built or refreshed later, not views
	 * already laid out.
	 */
	public static int defaultBackgroundColor = Color.WHITE;
	public static float defaultTitleSizeLarge = 20;
	public static int defaultTitleColor = Color.parseColor("#2E3136");
	public static int defaultDescColor = Color.parseColor("#323A3C");

	public static int defaultImageTitleColor = Color.WHITE;
	public static int defaultImageDescColor = Color.WHITE;
	
	/**
	 * The text-size fallbacks of 20 and 16 match the margin tables in applyAd, which test for
	 * exactly 20, 16 and 12; any other size leaves the topMargin at 0.
	 */
	public static float defaultTitleTextSize = 20f;
	public static float defaultDescTextSize = 16f;
	public static float defaultImageTitleTextSize = 20f;
	public static float defaultImageDescTextSize = 16f;
	
	/**
	 * Fallback layout mode, used when mainIsScroll or subIsScroll is neither 1 nor 2; 1 picks the
	 * marquee view.
	 */
	private static int defaultLayoutMode = 1;
		
	/**
	 * Set to true by playClickAnimation and back to false only by applyAd; while it is true,
	 * setPressed(true) is ignored and no further click animation starts.
	 */
	boolean animating;
	
	/**
	 * Kept and reused across refresh calls once created; whether it is non-null decides whether a
	 * click animates or calls performClick directly.
	 */
	ImageView imageView;
	
	/**
	 * Reset to null on every applyAd, so a new bar is built whenever a bitmap is shown; here it is
	 * only sized, centered and left INVISIBLE.
	 */
	ProgressBar progressBar;
	
	/**
	 * The primary marquee views serve type 1 ads and the secondary ones serve type 3, while
	 * titleTextView and descTextView are shared by both types in plain mode. Ids matter: the image
	 * is 1, the title 4, and the description 2 (type 1) or 5 (type 3); the BELOW 4 and RIGHT_OF 1
	 * rules depend on them.
	 */
	private AutoScrollTextView primaryTitleView;
	private AutoScrollTextView primaryDescView;
	private TextView titleTextView;
	private TextView descTextView;
	
	private  AutoScrollTextView secondaryTitleView;
	private  AutoScrollTextView secondaryDescView;
	
	/**
	 * Set to 5 in applyAd and used both as the top margin of a 20-size marquee title and as the
	 * left margin of a type 3 title shown alone.
	 */
	private int titleTopMargin;
		
	private BitmapDrawable titleDrawable;
	private BitmapDrawable descDrawable;
	private BitmapDrawable imageDrawable;
	/**
	 * Holds the background taken off by setPressed(true), so setPressed(false) can put it back.
	 */
	private Drawable savedBackground;
	
	/**
	 * A fresh instance is made before each child's rules are added, so rules such as BELOW or
	 * CENTER_IN_PARENT do not carry over from one child to the next.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	
	private int backgroundColor = defaultBackgroundColor;
	/**
	 * The description colour that setPressed(false) restores; applyAd and setDescColor overwrite
	 * it.
	 */
	private int textColor = defaultTitleColor;

	AdInfo adData;
	AdView adView;
	
	/**
	 * When true, applyAd reports event 1 for the ad it applies; refresh can change it before each
	 * applyAd.
	 */
	private boolean reportOnLoad = true;
	
	/**
	 * adView and reportOnLoad must be stored before applyAd, because applyAd reads adView.mode
	 * when it first creates a marquee view and reads reportOnLoad to decide whether to report.
	 */
	public AdBannerView(AdInfo ad, Context context, AdView view, boolean reportOnLoad) {
		super(context);
		adView = view;
		this.reportOnLoad = reportOnLoad;
		applyAd(ad, context);
	}

	/**
	 * Adds the children for one ad and never removes any, so a second call must follow
	 * removeAllViews, as refresh does. Colour and size strings from the ad go through
	 * Color.parseColor and Float.parseFloat, whose IllegalArgumentException or
	 * NumberFormatException on bad input passes out to the constructor or refresh.
	 */
	private void applyAd(AdInfo ad, Context context) {
		adData = ad;
		// The ad calls back onOpenStart and onOpenEnd on this view, which hop to the UI thread
		// through post.
		ad.setListener(this); // Connect the helper to the view

		imageDrawable = null;
		descDrawable = null;
		titleDrawable = null;
		progressBar = null;
		animating = false;
		
		// Reset here so each applyAd starts from the same margin.
		titleTopMargin = 5;
		
		//report the ad event
		if(reportOnLoad){
			// Reported once for each applyAd call, and only for the banner of the new ad.
			ad.reportEvent(1);
		}
		
		// Focusable and clickable so that key and trackball events reach this view and the press
		// logic below.
		setFocusable(true);
		setClickable(true);
		
		if(ad.adType == 2){//图片类型广告
			Bitmap image = ad.getBitmap();
			
			// With no bitmap, no child is added and the type 2 banner stays empty.
			if (image != null) {
				if (imageView == null) {
					imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				imageView.setImageBitmap(image);
				int height = image.getHeight();
				
				// Full parent width and the bitmap's pixel height, with FIT_XY stretching the
				// image to fit; a 480x75 bitmap gives a row 75 px tall.
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,height);
				imageView.setLayoutParams(layoutParams);
				// Id 1 is the image anchor; nothing in the type 2 branch refers to it, but
				// playClickAnimation animates this view.
				imageView.setId(1);
				imageView.setPadding(0, 0, 0, 0);
				addView(imageView);

				if (progressBar == null) {
					progressBar = new ProgressBar(context);
				}
				progressBar.setIndeterminate(true);
				// The bar is one twelfth of the bitmap width by half its height, using integer
				// division: 480x75 gives 40x37.
				int width = (image.getWidth()) / 12;
				height = (image.getHeight()) / 2;
				
				layoutParams = new RelativeLayout.LayoutParams(width,height);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(layoutParams);
				progressBar.setVisibility(INVISIBLE);

			}
		}else if(ad.adType == 1){//文字类型广告
			// A colour string is used only when it is non-null, non-empty and not "default";
			// otherwise the static default applies. Each style field below follows the same rule.
			if (ad.backColor != null&&!ad.backColor.equals("")&&!ad.backColor.equals("default")){
				backgroundColor = Color.parseColor(ad.backColor);
			}else{
				backgroundColor = defaultBackgroundColor;
			}
			setBackgroundColor(backgroundColor);
			int mainTitleColor;
			if (ad.mainTitleColor != null&&!ad.mainTitleColor.equals("")&&!ad.mainTitleColor.equals("default")){
				mainTitleColor = Color.parseColor(ad.mainTitleColor);
			}else{
				mainTitleColor = defaultTitleColor;
			}
			float mainTitleSize;
			if (ad.mainTitleSize != null&&!ad.mainTitleSize.equals("")&&!ad.mainTitleSize.equals("default")){
				mainTitleSize = Float.parseFloat(ad.mainTitleSize);
			}else{
				mainTitleSize = defaultTitleTextSize;
			}
			int subTitleColor;
			if (ad.subTitleColor != null&&!ad.subTitleColor.equals("")&&!ad.subTitleColor.equals("default")){
				subTitleColor = Color.parseColor(ad.subTitleColor);
			}else{
				subTitleColor = defaultDescColor;
			}
			// the description's colour after a press
			textColor = subTitleColor;
			float subTitleSize;
			if (ad.subTitleSize != null&&!ad.subTitleSize.equals("")&&!ad.subTitleSize.equals("default")){
				subTitleSize = Float.parseFloat(ad.subTitleSize);
			}else{
				subTitleSize = defaultDescTextSize;
			}
			int mainLayoutMode;//1:跑马灯   2：正常
			if (ad.mainIsScroll==1 || ad.mainIsScroll== 2){
				mainLayoutMode = ad.mainIsScroll;
			}else{
				mainLayoutMode = defaultLayoutMode;
			}
			int subLayoutMode;//1:跑马灯   2：正常
			if (ad.subIsScroll==1||ad.subIsScroll== 2){
				subLayoutMode = ad.subIsScroll;
			}else{
				subLayoutMode = defaultLayoutMode;
			}

			// Both texts are non-empty, so the result is two rows: the title (id 4) on top and the
			// description placed BELOW 4.
			if (ad.getMainTitle() != null&&ad.getSubTitle() != null&&!ad.getMainTitle().equals("")&&!ad.getSubTitle().equals("")){//title和desc都有值，并且都是有内容的
			
				if(mainLayoutMode == 1){
					if (primaryTitleView == null) {
						// The local is not used later, but reading it needs adView to be non-null
						// whenever a marquee view is first created.
						int mode = adView.mode;
						primaryTitleView = new AutoScrollTextView(context);
					}
					
					primaryTitleView.setText(ad.getMainTitle());
					primaryTitleView.setTypeface(bodyTypeface);
					primaryTitleView.setTextColor(mainTitleColor);
					primaryTitleView.setTextSize(mainTitleSize);
					primaryTitleView.setGravity(Gravity.LEFT);
					primaryTitleView.setId(4);
					primaryTitleView.setSingleLine();
					primaryTitleView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					// setup takes the display width in pixels and the text size; resetSpeed comes
					// first, and startScroll runs last, once the text and size are in place.
					primaryTitleView.setup(windowMgr.getDefaultDisplay().getWidth(),mainTitleSize);
			        primaryTitleView.startScroll();

				}else if(mainLayoutMode == 2){

					if (titleTextView == null) {
						titleTextView = new TextView(context);
					}
					titleTextView.setText(ad.getMainTitle());
					titleTextView.setTypeface(bodyTypeface);
					titleTextView.setTextColor(mainTitleColor);
					titleTextView.setTextSize(mainTitleSize);
					titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					titleTextView.setId(4);
					titleTextView.setSingleLine();

				}
				if(subLayoutMode == 1){

					if (primaryDescView == null) {
						int mode = adView.mode;
						primaryDescView = new AutoScrollTextView(context);
					}
					primaryDescView.setText(ad.getSubTitle());
					primaryDescView.setTypeface(bodyTypeface);
					primaryDescView.setTextColor(subTitleColor);
					primaryDescView.setTextSize(subTitleSize);
					primaryDescView.setId(2);
					primaryDescView.setGravity(Gravity.LEFT);
					primaryDescView.setSingleLine();
					primaryDescView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					primaryDescView.setup(windowMgr.getDefaultDisplay().getWidth(),subTitleSize);
                    
			        primaryDescView.startScroll();

				}else if(subLayoutMode == 2){

					if (descTextView == null) {
						descTextView = new TextView(context);
					}
					descTextView.setText(ad.getSubTitle());
					descTextView.setTypeface(bodyTypeface);
					descTextView.setTextColor(subTitleColor);
					descTextView.setTextSize(subTitleSize);
					descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					descTextView.setId(2);
					descTextView.setSingleLine();

				}
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				switch(mainLayoutMode){
				case 1:{
					// Exact float comparison: a server value "20" parses to 20f and matches, but
					// "18" matches no case and keeps topMargin 0.
					if (mainTitleSize == 20f){
						
						layoutParams.topMargin = titleTopMargin;
					} else if (mainTitleSize == 16f) {
						
						layoutParams.topMargin = 7;
					} else if (mainTitleSize == 12f) {
						
						
						layoutParams.topMargin = 10;
					}
					primaryTitleView.setLayoutParams(layoutParams);
					addView(primaryTitleView);
					break;
				}
				case 2:{
					if (mainTitleSize == 20f){
						
						layoutParams.topMargin = 2;
					} else if (mainTitleSize == 16f) {
						
						layoutParams.topMargin = 5;
					} else if (mainTitleSize == 12f) {
						
						
						layoutParams.topMargin = 10;
					}
					titleTextView.setLayoutParams(layoutParams);
					addView(titleTextView);
					break;
				}
				}
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				// BELOW 4 anchors the description under whichever title view carries id 4, marquee
				// or plain.
				layoutParams.addRule(RelativeLayout.BELOW,4);
				switch(subLayoutMode){
				case 1:{
					if (subTitleSize == 20f){
						
						layoutParams.topMargin = 2;
					} else if (subTitleSize == 16f) {
						
						layoutParams.topMargin = 2;
					} else if (subTitleSize == 12f) {
						
						
						layoutParams.topMargin = 3;
					}
					primaryDescView.setLayoutParams(layoutParams);
					addView(primaryDescView);
					break;
				}
				case 2:{
					if (subTitleSize == 20f){
						
						// In plain mode, negative margins pull the description up toward the
						// title; a size of 20 moves it up 10 px.
						layoutParams.topMargin = -10;
					} else if (subTitleSize == 16f) {
						
						layoutParams.topMargin = -3;
					} else if (subTitleSize == 12f) {
						
						
						layoutParams.topMargin = 5;
					}
					descTextView.setLayoutParams(layoutParams);
					addView(descTextView);
					break;
				}
				}

			}else if ((ad.getMainTitle() != null&&ad.getSubTitle() == null&&!ad.getMainTitle().equals(""))||ad.getSubTitle() == null||ad.getSubTitle().length()<=0){ //title有值并且都不为空，desc为空

				// This branch is reached when the subtitle is null or empty. The single line fills
				// the whole banner, and its text is drawn 10 units larger: a title size of 20
				// becomes 30.
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				if(mainLayoutMode == 1){

					if (primaryTitleView == null) {
						int mode = adView.mode;
						primaryTitleView = new AutoScrollTextView(context);
					}
					
					if (mainTitleSize == 20f){
						layoutParams.topMargin = 25;
					} else if (mainTitleSize == 16f) {
						layoutParams.topMargin = 30;
					}else if (mainTitleSize == 12f) {
						layoutParams.topMargin = 40;
					}

					primaryTitleView.setText(ad.getMainTitle());
					primaryTitleView.setTypeface(bodyTypeface);
					primaryTitleView.setTextColor(mainTitleColor);
					primaryTitleView.setTextSize(mainTitleSize + 10);
					primaryTitleView.setId(4);
					primaryTitleView.setSingleLine();
					primaryTitleView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					// setup gets the unenlarged mainTitleSize, while setTextSize above got
					// mainTitleSize + 10.
					primaryTitleView.setup(windowMgr.getDefaultDisplay().getWidth(),mainTitleSize);
			        primaryTitleView.startScroll();

				}else if(mainLayoutMode == 2){

					if (titleTextView == null) {
						titleTextView = new TextView(context);
					}
					titleTextView.setText(ad.getMainTitle());
					titleTextView.setTypeface(bodyTypeface);
					titleTextView.setTextColor(mainTitleColor);
					titleTextView.setTextSize(mainTitleSize+10);
					titleTextView.setGravity(Gravity.CENTER);
					titleTextView.setId(4);
					titleTextView.setSingleLine();

				}
				// Whichever title view is added here is centered in a banner-filling box; the
				// marquee one also keeps the topMargin from the size table.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				if(mainLayoutMode == 1){
					primaryTitleView.setLayoutParams(layoutParams);
					addView(primaryTitleView);
				}else if(mainLayoutMode == 2){
					titleTextView.setLayoutParams(layoutParams);
					addView(titleTextView);
				}
			}else if ((ad.getMainTitle() == null&&ad.getSubTitle() != null&&!ad.getSubTitle().equals(""))||ad.getMainTitle().length()<=0){ //title为空，但是desc不为空

				// Reached when the subtitle is non-empty but the title is null or empty, so the
				// description alone fills the banner at 10 units above its size.
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				if(subLayoutMode == 1){
					
					if (primaryDescView == null) {
						int mode = adView.mode;
						primaryDescView = new AutoScrollTextView(context);
					}
					
					if (subTitleSize == 20f){
						
						layoutParams.topMargin = 12;
					} else if (subTitleSize == 16f) {
						
						layoutParams.topMargin = 15;
					}else if (subTitleSize == 12f) {
						
						
						layoutParams.topMargin = 17;
					}
	
					primaryDescView.setText(ad.getSubTitle());
					primaryDescView.setTypeface(bodyTypeface);
					primaryDescView.setTextColor(subTitleColor);
					primaryDescView.setTextSize(subTitleSize + 10);
					primaryDescView.setId(2);
					primaryDescView.setGravity(Gravity.LEFT);
					primaryDescView.setSingleLine();
					primaryDescView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					primaryDescView.setup(windowMgr.getDefaultDisplay().getWidth(),subTitleSize);
                    
			        primaryDescView.startScroll();

				}else if(subLayoutMode == 2){

					if (descTextView == null) {
						descTextView = new TextView(context);
					}
					descTextView.setText(ad.getSubTitle());
					descTextView.setTypeface(bodyTypeface);
					descTextView.setTextColor(subTitleColor);
					descTextView.setTextSize(subTitleSize+10);
					descTextView.setGravity(Gravity.CENTER);
					descTextView.setId(2);
					descTextView.setSingleLine();

				}
				
				// There is no id-4 child in this layout; the plain view also gets CENTER_IN_PARENT
				// below, but the marquee view keeps only the topMargin from the table.
				layoutParams.addRule(RelativeLayout.BELOW,4);
				if(subLayoutMode == 1){
					primaryDescView.setLayoutParams(layoutParams);
					addView(primaryDescView);
				}else if(subLayoutMode == 2){
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					descTextView.setLayoutParams(layoutParams);
					addView(descTextView);
				}
			}
		}else if(ad.adType == 3){//图片同文字混合类型广告
			if (ad.backColor != null&&!ad.backColor.equals("")&&!ad.backColor.equals("default")){
				backgroundColor = Color.parseColor(ad.backColor);
			}else{
				backgroundColor = defaultBackgroundColor;
			}
			setBackgroundColor(backgroundColor);
			int mainTitleColor;
			if (ad.mainTitleColor != null&&!ad.mainTitleColor.equals("")&&!ad.mainTitleColor.equals("default")){
				mainTitleColor = Color.parseColor(ad.mainTitleColor);
			}else{
				mainTitleColor = defaultTitleColor;
			}
			float mainTitleSize;
			if (ad.mainTitleSize != null&&!ad.mainTitleSize.equals("")&&!ad.mainTitleSize.equals("default")){
				mainTitleSize = Float.parseFloat(ad.mainTitleSize);
			}else{
				mainTitleSize = defaultImageTitleTextSize;
			}
			int subTitleColor;
			if (ad.subTitleColor != null&&!ad.subTitleColor.equals("")&&!ad.subTitleColor.equals("default")){
				subTitleColor = Color.parseColor(ad.subTitleColor);
			}else{
				subTitleColor = defaultDescColor;
			}
			float subTitleSize;
			if (ad.subTitleSize != null&&!ad.subTitleSize.equals("")&&!ad.subTitleSize.equals("default")){
				subTitleSize = Float.parseFloat(ad.subTitleSize);
			}else{
				subTitleSize = defaultImageDescTextSize;
			}
			int mainLayoutMode;//1:跑马灯   2：正常
			if (ad.mainIsScroll==1|| ad.mainIsScroll==2){
				mainLayoutMode = ad.mainIsScroll;
			}else{
				mainLayoutMode = defaultLayoutMode;
			}
			int subLayoutMode;//1:跑马灯   2：正常
			if (ad.subIsScroll==1|| ad.subIsScroll==2){
				subLayoutMode = ad.subIsScroll;
			}else{
				subLayoutMode = defaultLayoutMode;
			}

			Bitmap image = ad.getBitmap();
			if (image != null) {
				if (imageView == null) {
					imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				imageView.setImageBitmap(image);
				
				// The image box is 53 dp wide, converted to pixels and truncated: at density 1.5
				// that is 79 px, with the bitmap's pixel height.
				int width = (int) (53 * context.getResources().getDisplayMetrics().density);
				int height = image.getHeight();
				
				layoutParams = new RelativeLayout.LayoutParams(width,height);
				imageView.setLayoutParams(layoutParams);
				imageView.setId(1);
				// The uneven padding leaves 2 px between the image and the text placed RIGHT_OF
				// it.
				imageView.setPadding(10, 10, 2, 10);
				addView(imageView);

				if (progressBar == null) {
					progressBar = new ProgressBar(context);
				}
				progressBar.setIndeterminate(true);
				// Here the bar is half the bitmap in both axes: 100x80 gives 50x40.
				width = image.getWidth() / 2;
				height = image.getHeight() / 2;
				
				layoutParams = new RelativeLayout.LayoutParams(width,height);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(layoutParams);
				progressBar.setVisibility(INVISIBLE);

			}

			// Same two-row layout as type 1, but each row also carries RIGHT_OF 1 and a leftMargin
			// of 2 so the text sits beside the image.
			if (ad.getMainTitleType3() != null&&ad.getSubTitleType3() != null&&!ad.getMainTitleType3().equals("")&&!ad.getSubTitleType3().equals("")){//title和desc都有值，并且都是有内容的
			
				if(mainLayoutMode == 1){
					if (secondaryTitleView == null) {
						int mode = adView.mode;
						secondaryTitleView = new AutoScrollTextView(context);
					}
					
					secondaryTitleView.setText(ad.getMainTitleType3());
					secondaryTitleView.setTypeface(bodyTypeface);
					secondaryTitleView.setTextColor(mainTitleColor);
					secondaryTitleView.setTextSize(mainTitleSize);
					secondaryTitleView.setGravity(Gravity.LEFT);
					secondaryTitleView.setId(4);
					secondaryTitleView.setSingleLine();
					secondaryTitleView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					secondaryTitleView.setup(windowMgr.getDefaultDisplay().getWidth(),mainTitleSize);
			        secondaryTitleView.startScroll();
					
				}else if(mainLayoutMode == 2){

					if (titleTextView == null) {
						titleTextView = new TextView(context);
					}
					titleTextView.setText(ad.getMainTitleType3());
					titleTextView.setTypeface(bodyTypeface);
					titleTextView.setTextColor(mainTitleColor);
					titleTextView.setTextSize(mainTitleSize);
					titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					titleTextView.setId(4);
					titleTextView.setSingleLine();

				}
				if(subLayoutMode == 1){
					if (secondaryDescView == null) {
						int mode = adView.mode;
						secondaryDescView = new AutoScrollTextView(context);
					}

					secondaryDescView.setText(ad.getSubTitleType3());
					secondaryDescView.setTypeface(bodyTypeface);
					secondaryDescView.setTextColor(subTitleColor);
					secondaryDescView.setTextSize(subTitleSize);
					// Id 5 is the type 3 description; no rule in this file anchors to it.
					secondaryDescView.setId(5);
					secondaryDescView.setGravity(Gravity.LEFT);
					secondaryDescView.setSingleLine();
					secondaryDescView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					secondaryDescView.setup(windowMgr.getDefaultDisplay().getWidth(),subTitleSize);
                    
			        secondaryDescView.startScroll();
				}else if(subLayoutMode == 2){

					if (descTextView == null) {
						descTextView = new TextView(context);
					}
					descTextView.setText(ad.getSubTitleType3());
					descTextView.setTypeface(bodyTypeface);
					descTextView.setTextColor(subTitleColor);
					descTextView.setTextSize(subTitleSize);
					descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					descTextView.setId(5);
					descTextView.setSingleLine();

				}
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = 2;
				// RIGHT_OF 1 applies only when the image was added, that is, when getBitmap
				// returned non-null.
				layoutParams.addRule(RelativeLayout.RIGHT_OF,1);
				switch(mainLayoutMode){
				case 1:{
					if (mainTitleSize == 20f){
						layoutParams.topMargin = titleTopMargin;
					} else if (mainTitleSize == 16f) { 
						layoutParams.topMargin = 7;
					} else if (mainTitleSize == 12f) {
						layoutParams.topMargin = 10;
					}
					secondaryTitleView.setLayoutParams(layoutParams);
					addView(secondaryTitleView);
					break;
				}
				case 2:{
					if (mainTitleSize == 20f){
						layoutParams.topMargin = 2;
					} else if (mainTitleSize == 16f) {
						layoutParams.topMargin = 5;
					} else if (mainTitleSize == 12f) {
						layoutParams.topMargin = 10;
					}
					titleTextView.setLayoutParams(layoutParams);
					addView(titleTextView);
					break;
				}
				}
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = 2;
				layoutParams.addRule(RelativeLayout.BELOW,4);
				layoutParams.addRule(RelativeLayout.RIGHT_OF,1);
				switch(subLayoutMode){
				case 1:{
					if (subTitleSize == 20f){
						layoutParams.topMargin = 2;
					} else if (subTitleSize == 16f) {
						layoutParams.topMargin = 2;
					} else if (subTitleSize == 12f) {
						layoutParams.topMargin = 3;
					}
					secondaryDescView.setLayoutParams(layoutParams);
					addView(secondaryDescView);
					break;
				}
				case 2:{
					if (subTitleSize == 20f){
						
						layoutParams.topMargin = -10;
					} else if (subTitleSize == 16f) {
						
						layoutParams.topMargin = -3;
					} else if (subTitleSize == 12f) {
						
						
						layoutParams.topMargin = 5;
					}
					descTextView.setLayoutParams(layoutParams);
					addView(descTextView);
					break;
				}
				}

			}else if ((ad.getMainTitleType3() != null&&ad.getSubTitleType3() == null&&!ad.getMainTitleType3().equals(""))||ad.getSubTitleType3() == null||ad.getSubTitleType3().equals("")){ //title有值并且都不为空，desc为空

				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				if(mainLayoutMode == 1){

					if (secondaryTitleView == null) {
						int mode = adView.mode;
						secondaryTitleView = new AutoScrollTextView(context);
					}

					if (mainTitleSize == 20f){
						layoutParams.topMargin = 17;
					} else if (mainTitleSize == 16f) {
						layoutParams.topMargin = 20;
					}else if (mainTitleSize == 12f) {
						layoutParams.topMargin = 20;
					}

					secondaryTitleView.setText(ad.getMainTitleType3());
					secondaryTitleView.setTypeface(bodyTypeface);
					secondaryTitleView.setTextColor(mainTitleColor);
					secondaryTitleView.setTextSize(mainTitleSize + 10);
					secondaryTitleView.setGravity(Gravity.LEFT);
					secondaryTitleView.setId(4);
					secondaryTitleView.setSingleLine();
					secondaryTitleView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					secondaryTitleView.setup(windowMgr.getDefaultDisplay().getWidth(),mainTitleSize);
			        secondaryTitleView.startScroll();

				}else if(mainLayoutMode == 2){

					if (titleTextView == null) {
						titleTextView = new TextView(context);
					}
					titleTextView.setText(ad.getMainTitleType3());
					titleTextView.setTypeface(bodyTypeface);
					titleTextView.setTextColor(mainTitleColor);
					titleTextView.setTextSize(mainTitleSize+10);
					titleTextView.setGravity(Gravity.CENTER);
					titleTextView.setId(4);
					titleTextView.setSingleLine();

				}

				// The left margin reuses titleTopMargin, which is 5.
				layoutParams.leftMargin = titleTopMargin;
				layoutParams.addRule(RelativeLayout.RIGHT_OF,1);
				if(mainLayoutMode == 1){
					secondaryTitleView.setLayoutParams(layoutParams);
					addView(secondaryTitleView);
				}else if(mainLayoutMode == 2){
					// The plain title overrides the table with a -2 top margin and is centered in
					// the banner.
					layoutParams.topMargin = -2;
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					titleTextView.setLayoutParams(layoutParams);
					addView(titleTextView);
				}
			}else if ((ad.getSubTitleType3() != null&&ad.getMainTitleType3() == null&&!ad.getSubTitleType3().equals(""))||ad.getMainTitleType3().equals("")){ //title为空，但是desc不为空

				// Only the description is shown, enlarged by 10 units, and placed right of the
				// image with a leftMargin of 2.
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				if(subLayoutMode == 1){

					if (secondaryDescView == null) {
						int mode = adView.mode;
						secondaryDescView = new AutoScrollTextView(context);
					}

					if (subTitleSize == 20f){
						layoutParams.topMargin = 17;
					} else if (subTitleSize == 16f) {
						layoutParams.topMargin = 20;
					}else if (subTitleSize == 12f) {
						layoutParams.topMargin = 20;
					}

					secondaryDescView.setText(ad.getSubTitleType3());
					secondaryDescView.setTypeface(bodyTypeface);
					secondaryDescView.setTextColor(subTitleColor);
					secondaryDescView.setTextSize(subTitleSize + 10);
					secondaryDescView.setId(5);
					secondaryDescView.setGravity(Gravity.LEFT);
					secondaryDescView.setSingleLine();
					secondaryDescView.resetSpeed();
					WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					secondaryDescView.setup(windowMgr.getDefaultDisplay().getWidth(),subTitleSize);
                    
			        secondaryDescView.startScroll();

				}else if(subLayoutMode == 2){

					if (descTextView == null) {
						descTextView = new TextView(context);
					}
					descTextView.setText(ad.getSubTitleType3());
					descTextView.setTypeface(bodyTypeface);
					descTextView.setTextColor(subTitleColor);
					descTextView.setTextSize(subTitleSize+10);
					descTextView.setGravity(Gravity.CENTER);
					descTextView.setId(5);
					descTextView.setSingleLine();

				}
				
				layoutParams.leftMargin = 2;
				layoutParams.addRule(RelativeLayout.BELOW,4);
				layoutParams.addRule(RelativeLayout.RIGHT_OF,1);
				if(subLayoutMode == 1){
					secondaryDescView.setLayoutParams(layoutParams);
					addView(secondaryDescView);
				}else if(subLayoutMode == 2){
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					descTextView.setLayoutParams(layoutParams);
					addView(descTextView);
				}
			}
		}
	}
	
	/**
	 * Turns one press into one click. It returns early when nothing is pressed, then clears the
	 * pressed state, so a repeated release does nothing. The animating flag stops a second
	 * animation from starting until applyAd runs again.
	 */
	private void playClickAnimation() {
		if (adData == null || !isPressed()) {
			return;
		}
		
		setPressed(false);
		if (animating) {
			return;
		}
		animating = true;
		if (imageView != null) {
			AnimationSet set = new AnimationSet(true);
			
			// Both scales pivot on the image's centre, measured in pixels at the moment of the
			// click.
			float repositionX = imageView.getWidth() / 2.0f;
			float repositionY = imageView.getHeight() / 2.0f;
			// The image swells from 1.0 to 1.2 over 200 ms, then shrinks from 1.2 to 0.001
			// starting at 200 ms and lasting 299 ms, so the set ends at about 499 ms.
			ScaleAnimation swell = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, repositionX, repositionY);
			swell.setDuration(200);
			set.addAnimation(swell);
			
			ScaleAnimation shrink = new ScaleAnimation(1.2f, 0.001f, 1.2f, 0.001f, repositionX, repositionY);
			shrink.setDuration(299);
			shrink.setStartOffset(200);
			
			// The listener methods are empty, so animating stays true after the animation ends.
			shrink.setAnimationListener(this);
			set.addAnimation(shrink);
			// ReportAdThread runs 500 ms after the click, which is just after the 499 ms animation
			// finishes.
			postDelayed(new ReportAdThread(this), 500);
			imageView.startAnimation(set);
		} else {
			// With no image, the click goes straight to the ad, but only when this banner has an
			// AdView.
			if (adView != null) {
				adData.performClick();
			}
		}
	}

	@Override
	public final void onOpenStart() {
		// The ad callback may come from another thread, so the swap is posted to the UI thread.
		post(new SwapInThread(this));
	}
	
	/**
	 * Forces full alpha by OR-ing with 0xff000000, so 0x336699 becomes 0xff336699. It is stored in
	 * textColor so it comes back after a press, and only the type 1 marquee description is
	 * recoloured.
	 */
	public final void setDescColor(int descColor) {
		int color = 0xff000000|descColor;
		textColor = color;
		if (primaryDescView != null) {
			primaryDescView.setTextColor(color);
		}
		postInvalidate();
	}
	
	/**
	 * removeAllViews must come first: applyAd reuses the cached child views and adds them again,
	 * and adding a view that already has a parent throws IllegalStateException.
	 */
	public final void refresh(AdInfo ad, Context context, boolean reportOnLoad) {
		this.reportOnLoad = reportOnLoad;
		removeAllViews();
		applyAd(ad, context);
		invalidate();
	}
	
	@Override
	public final void onOpenEnd() {
		// Posted to the UI thread, like onOpenStart.
		post(new SwapOutThread(this));
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getAction();
		if (Log.isLoggable("AdMellerex SDK", Log.VERBOSE)) {
			String message = "dispatchTouchEvent: action=" + action + " x=" + e.getX() + " y=" + e.getY();
		}
		// Pressing on DOWN lets setPressed swap the background at once, before any click is
		// decided.
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = e.getX();
			float y = e.getY();
			// the event's coordinates are the view's own
			int left = 0;
			int top = 0;
			int right = getWidth();
			int bottom = getHeight();
			// Dragging outside the view's bounds unpresses it, so lifting there is not a click:
			// with a width of 320, x = 330 gives setPressed(false).
			if ((x < left) || (x > right) || (y < top) || (y > bottom)) {
				setPressed(false);
			} else {
				setPressed(true);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// The click fires only if the finger is still inside; playClickAnimation clears the
			// pressed state itself, which makes the setPressed(false) that follows a no-op.
			if (isPressed()) {
				playClickAnimation();
			}
			setPressed(false);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
		}
		
		// Children still receive the event after the pressed state has been handled.
		return super.dispatchTouchEvent(e);
	}

	@Override
	public final boolean dispatchTrackballEvent(MotionEvent e) {
		if (Log.isLoggable("AdMellerex SDK", Log.VERBOSE)) {
			String message = "dispatchTrackballEvent: action=" + e.getAction();
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// A trackball release also needs focus, and playClickAnimation still requires the
			// pressed state set on DOWN.
			if (hasFocus()) {
				playClickAnimation();
			}
			setPressed(false);
		}
		// The result is what onTrackballEvent reports for the event.
		return super.onTrackballEvent(e);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The background is cleared on both gaining and losing focus; savedBackground is left
		// alone, so a later release restores whatever setPressed saved.
		setBackgroundDrawable(null);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Log.isLoggable("AdMellerex SDK", Log.VERBOSE)) {
			String message = "onKeyDown: keyCode=" + keyCode;
		}
		// Center and Enter press the banner; the matching onKeyUp turns that press into a click.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			setPressed(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Log.isLoggable("AdMellerex SDK", Log.VERBOSE)) {
			String message = "onKeyUp: keyCode=" + keyCode;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			// playClickAnimation acts only if the banner is still pressed, so a key up without a
			// matching key down does nothing.
			playClickAnimation();
		}
		setPressed(false);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final void setPressed(boolean pressed) {
		// This ignores presses while animating, and it ignores calls that do not change the state,
		// so a repeated setPressed(true) cannot overwrite savedBackground with the already cleared
		// background.
		if ((pressed && animating) || (isPressed() == pressed)) {
			return;
		}

		int color = textColor;
    	Drawable d = savedBackground;
    	// Pressing saves the current background, removes it and uses black for the description.
    	// Releasing puts back the saved background and textColor.
    	if (pressed) {
    		color = Color.BLACK;
			d = getBackground();
    		savedBackground = d;
    		d = null;
    	}
		setBackgroundDrawable(d);
		// Only the type 1 marquee description changes color. On release it gets textColor, the
		// ad's subTitleColor unless setDescColor changed it.
		if (primaryDescView != null) {
			primaryDescView.setTextColor(color);
		}
		// The pressed state is passed to super only after the background and colour have changed,
		// and the invalidate that follows redraws them.
		super.setPressed(pressed);
		invalidate();
	}
}
