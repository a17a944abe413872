/*
 * Hosts a native game engine inside one Android activity: it loads a native library, passes
 * lifecycle, focus, back-key and surface events to native methods, and offers Java services that
 * the engine calls back into. Startup waits until the device is in landscape, either in onCreate
 * or on the first focused window change, and StartApp then builds the views and calls
 * NativeCreateApp once. Play billing, banner ads, AdColony video ads and alarm-based notifications
 * are started by native calls and report their outcomes through the Native callbacks. Online news
 * is downloaded on a background thread and cached as typed files in the cache directory, and a
 * volatile status field that the game polls shows its progress.
 */
package com.zalmevan.dgkit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.savegame.SavesRestoring;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.u5104;

/******************************************************************************************************************/

public class DGKitActivity extends Activity implements ServiceConnection, SurfaceHolder.Callback, AdListener, AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener
{
	/**
	 * These are bound only after System.load in onCreate succeeds, so none of them may be called
	 * before that.
	 */
	public native void NativeCreateApp(AssetManager assetManager, String strFilesPath, String strCachePath, float fAPIDensity, int nAPILevel, int nAudioSampleRate, int nAudioBufferSize);
	public native void NativeOnDestroy();
	public native void NativeOnPause();
	public native void NativeOnResume();
	public native void NativeOnStart();
	public native void NativeOnStop();
	public native void NativeOnFocus(boolean bFocused);
	public native void NativeOnBackPressed();
	public native void NativeSetSurface(Surface surface);
	public native void NativeOnIAPPurchaseComplete(String strItemId, boolean bSuccess);
	/**
	 * The engine's render width and height; surfaceChanged reads them to fix the surface buffer
	 * size after handing over a new surface.
	 */
	public native int  NativeGetAppResolutionW();
	public native int  NativeGetAppResolutionH();
	/**
	 * BuildFileName and BuildURL read this on every call and pick the "_x2" image variant when it
	 * is 2 or more.
	 */
	public native int  NativeGetScreenGfxMultiplier();

	/**
	 * These are fed only from the AdColony listener methods further down, which forward their
	 * arguments unchanged.
	 */
	public native void NativeOnAdColonyAdAvailabilityChange( boolean bAvailable, String strZoneId );
	public native void NativeOnAdColonyAdAttemptFinished();
	public native void NativeOnAdColonyAdStarted();
	public native void NativeOnAdColonyV4VCReward( boolean bSuccess );

	/**
	 * mainView and mainLayout stay null until StartApp runs, so setResolution, disableScreenSaver,
	 * requestBanner and setBannerPos need the app to be started first.
	 */
	private DGView						mainView;
	private DGLayout					mainLayout;
	private AdView						adView;
	/**
	 * The size last applied to the surface; 0 means there is no surface yet, so the next
	 * surfaceChanged always passes the surface on again.
	 */
	private int							nLastSurfaceW;
	private int							nLastSurfaceH;
	/**
	 * Makes StartApp run once, whichever of onCreate or onWindowFocusChanged first sees landscape.
	 */
	private boolean						bAppStarted;
	private int							apiLevel;
	/**
	 * Gates AdColony pause, resume and video display; only adcolonyConfigure sets it to true.
	 */
	private boolean						bAdColonyInitialized;
	
	// ------ IAB ------
	private IInAppBillingService	 	billingService;
	/**
	 * Set by iapPurchase; when true, a successful purchase is consumed at once so the same SKU can
	 * be bought again.
	 */
	private boolean						m_bConsumable;
	/**
	 * Set after the first "already owned" result forces a consume and retry, so a second such
	 * result reports failure instead of retrying forever.
	 */
	private boolean						m_bConsumableConsumeForced;

	private AssetManager				assetManager;
	private ClassLoader					classLoader;
	
	/**
	 * Next slot in m_pendingIntent to fill; it wraps to 0 after NOTIFICATIONS_MAX_COUNT, so the
	 * eleventh notification reuses slot 0.
	 */
	private int m_pendingIntentIndex = 0; 
	public static final int NOTIFICATIONS_MAX_COUNT		= 10;
	/**
	 * Kept so LocalNotification_DeleteAll can cancel the alarms; the references live only as long
	 * as this activity instance.
	 */
	private PendingIntent[] m_pendingIntent 			= new PendingIntent[NOTIFICATIONS_MAX_COUNT];
	/**
	 * Values of iOnlineNewsDownloadStatus: INITIATED is set before the thread starts, and the
	 * thread then replaces it with NOT_TIME, NO_NEWS, GOT_NEWS or FAILED.
	 */
	public static final int NEWS_DOWNLOADSTATUS_NONE	= 0;
	public static final int NEWS_DOWNLOADSTATUS_IDLE	= 1;
	public static final int NEWS_DOWNLOADSTATUS_INITIATED 	= 2;
	public static final int NEWS_DOWNLOADSTATUS_NOT_TIME	= 3;
	public static final int NEWS_DOWNLOADSTATUS_FAILED	= 4;
	public static final int NEWS_DOWNLOADSTATUS_NO_NEWS = 5;
	public static final int NEWS_DOWNLOADSTATUS_GOT_NEWS 	= 6;
	/**
	 * Each suffix names one piece of stored news state and is added to both the cache file base
	 * name and the download URL.
	 */
	public static final String NEWS_FILE_TYPE_IMAGE = "gfx";
	public static final String NEWS_FILE_TYPE_TXT = "txt";
	public static final String NEWS_FILE_TYPE_TIME = "time";
	public static final String NEWS_FILE_TYPE_LAST = "last";
	public static final String NEWS_FILE_TYPE_DATE = "date";
	public static final String NEWS_FILE_TYPE_SHOWN = "info";
	public static final String NEWS_BASENAME = "androidnews";
	public static final String NEWS_URL = "http://mobile.gamestudio.example/news/android/dgnewsglobal";
	/**
	 * SKU of the purchase in progress, shared by iapPurchase_Sub, iapFlagAsConsumed and the retry
	 * path in onActivityResult.
	 */
	private String m_strItemId 		= "";
	/**
	 * volatile because the download thread writes it while the game thread reads it through
	 * OnlineNews_GetDownloadStatus.
	 */
	private volatile int iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_IDLE; 
	/**
	 * Read by DownloadNewNewsThreadCaller into a final local, so the thread keeps the value it was
	 * started with.
	 */
	private boolean g_bForceCheck = false;

/******************************************************************************************************************/

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			u5104.三(this);
			SavesRestoring.DoSmth(this);
		
			super.onCreate(savedInstanceState);
			
			try 
			{
				// The engine library is loaded by an absolute path under the app's data directory;
				// every native method above depends on it.
				System.load(getApplicationInfo().dataDir + "/lib/libDGKit.so");
			} 
			catch (UnsatisfiedLinkError e) 
			{
				System.err.println("Native code library failed to load.\n" + e);
				// Without the native code nothing in this activity can work, so the process exits
				// instead of running on with unbound methods.
				System.exit(1);
			}

			nLastSurfaceW		= 0;
			nLastSurfaceH		= 0;
			bAppStarted			= false;
			
			adView 				= null;
			bAdColonyInitialized = false;
			
			// requestWindowFeature must come before any setContentView, which is why the window is
			// set up here, before StartApp can run.
			requestWindowFeature( Window.FEATURE_NO_TITLE );
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			
			// Makes the hardware volume keys change the music stream while this activity is in
			// front.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			Configuration cfg = getResources().getConfiguration();
			
			// If the activity starts in portrait, startup is left to onWindowFocusChanged once it
			// reports focus in landscape.
			if ( cfg.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				StartApp();
				
				bAppStarted = true;
			}
	
			// ------ IAB ------
			Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
			// The explicit package sends the bind to the Play Store app; billingService stays null
			// until onServiceConnected, and until then the iap methods return false or null.
			serviceIntent.setPackage( "com.android.vending" );
			bindService( serviceIntent, this, Context.BIND_AUTO_CREATE );
			// --- Ad Colony ---
			AdColony.configure( this, "version:1.0,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID" );
			// The flag stays false here, so AdColony pause, resume and video display remain off
			// until adcolonyConfigure runs.
			AdColony.addAdAvailabilityListener( this );
			AdColony.addV4VCListener( this );
			bAdColonyInitialized = false;	// placeholder ids: adcolonyConfigure still configures the game's own
		}
		
/******************************************************************************************************************/
		
		public static void WriteLog(String a_strFunction, String a_strLogText)
		{
		}

/******************************************************************************************************************/

		protected void StartApp() 
		{
	        // The view tree is a DGLayout holding a DGView, whose surface holder reports its
	        // events to this activity.
	        mainLayout     		= new DGLayout(this);
	        mainView			= new DGView(this);
	        // Id 1 for the game view and id 2 for the banner in requestBanner keep the two
	        // children apart within the layout.
	        mainView.setId(1);
	        mainView.getHolder().addCallback( this );
	    	mainLayout.addView(mainView);

	    	setContentView( mainLayout );

	    	DisplayMetrics metrics 	= getResources().getDisplayMetrics();
	    	// The density passed to the engine is the mean of horizontal and vertical dpi, e.g.
	    	// xdpi 320 and ydpi 300 give 310.
	    	float		   fAPIDensity = (metrics.xdpi + metrics.ydpi) * 0.5f;
	    	apiLevel  = android.os.Build.VERSION.SDK_INT;

	    	// --- Asset Manager ---
			assetManager = getAssets();

			// These defaults are what NativeCreateApp receives; on API 17 and later the device
			// values read below are only printed, not used.
			int nAudioSampleRate = 44100;
			int nAudioBufferSize = 512;
			
			if ( apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
			{
				AudioManager audioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				String sampleRateStr = audioMan.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
				String bufferSizeStr = audioMan.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
				
				System.out.println("low latency features: Sample rate = " + sampleRateStr + ", Buffer samples = " + bufferSizeStr);
			}
			


	    	// The engine gets the files and cache directory paths here; the news files are also
	    	// stored under the cache directory.
	    	NativeCreateApp( assetManager, getFilesDir().getAbsolutePath(), getCacheDir().getAbsolutePath(), fAPIDensity, apiLevel, nAudioSampleRate, nAudioBufferSize );
		}

/******************************************************************************************************************/
	    
		@Override
	    public void onDestroy() 
		{
	        // Native teardown runs after the framework's onDestroy, and the billing service is
	        // unbound last so the binding does not outlive the activity.
	        super.onDestroy();
	        
	        NativeOnDestroy();

	        // ------ IAB ------
	        unbindService( this );
		}
		
/******************************************************************************************************************/
		
		@Override
		public void onPause() 
		{
	        super.onPause();
	        
	        // The banner is destroyed rather than paused; status 3 tells the layout it is gone,
	        // and requestBanner has to be called again after resuming.
	        NativeOnPause();
	        if ( adView != null )
	        {
				mainLayout.setBannerStatus(3);
				mainLayout.removeView(adView);
				adView.destroy();
				adView = null;
	        }
	    	// AdColony is paused only once adcolonyConfigure has run.
	    	if (bAdColonyInitialized)
	    		AdColony.pause();
		}
		
/******************************************************************************************************************/

	    @Override
	    public void onResume() 
	    {
	        super.onResume();

	        NativeOnResume();

	        if (bAdColonyInitialized)
	        	AdColony.resume(this);
	    }
	    

/******************************************************************************************************************/

	    @Override
	    public void onStart() 
	    {
	        super.onStart();
	        
	        NativeOnStart();
	    }

/******************************************************************************************************************/

	    @Override
	    public void onStop() 
	    {
	        super.onStop();
	        
	        NativeOnStop();
	    }

/******************************************************************************************************************/

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	    	return super.onKeyDown(keyCode, event);
	    }
	    
/******************************************************************************************************************/
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) 
	    {
	    	return super.onKeyUp(keyCode, event);
	    }
	    
/******************************************************************************************************************/
	    
	    @Override
	    public void onBackPressed() 
	    {
	    	// Back is left entirely to the engine; super is not called, so the activity never
	    	// finishes by itself on back.
	    	NativeOnBackPressed();
	    }
	    
/******************************************************************************************************************/

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) 
	    {
	        super.onConfigurationChanged(newConfig);
	    }
	    
/******************************************************************************************************************/

	    @Override
	    public void onWindowFocusChanged(boolean bHasFocus) 
	    {
	    	// Covers the case where onCreate skipped startup in portrait; bAppStarted keeps it to
	    	// one run.
	    	if ( bHasFocus && !bAppStarted && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
	    	{
	    		StartApp();
	    		bAppStarted = true;
	    	}
	    	
	    	// Sent on every focus change, including the one that has just started the app.
	    	NativeOnFocus( bHasFocus );
	    }

/******************************************************************************************************************/

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
		}

/******************************************************************************************************************/

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			// Reacts only to a size different from the last one applied; e.g. layout 1920x1080
			// with engine 1280x720 sets the surface and fixes 1280x720, and the follow-up call at
			// 1280x720 matches and does nothing.
			if ( width != nLastSurfaceW || height != nLastSurfaceH )
			{
				// Drops any fixed size first, so the surface given to the engine matches the
				// view's layout size before the engine picks its resolution.
				holder.setSizeFromLayout();
				NativeSetSurface( holder.getSurface() );
				
				nLastSurfaceW = NativeGetAppResolutionW();
				nLastSurfaceH = NativeGetAppResolutionH();
				holder.setFixedSize( nLastSurfaceW, nLastSurfaceH );
			}
		}

/******************************************************************************************************************/

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// The engine lets go of the surface, and the sizes are reset so the next
			// surfaceChanged passes a new surface on.
			NativeSetSurface( null );
			
			nLastSurfaceW = 0;
			nLastSurfaceH = 0;
		}
		
/******************************************************************************************************************/

		public void setResolution( final int nWidth, final int nHeight )
		{
			// Posted to the view's thread, so the engine may call this from any thread; storing
			// the size first makes the surfaceChanged that follows match and skip.
			mainView.post(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
					nLastSurfaceW = nWidth;
					nLastSurfaceH = nHeight;
					
					mainView.getHolder().setFixedSize( nWidth, nHeight );
					mainView.layout( mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom() );
		        }
		     });			
		}
		
/******************************************************************************************************************/
		
		public void disableScreenSaver( final boolean bKeepOn )
		{
			// Posted for the same reason as setResolution: the view flag must be changed on the
			// view's thread.
			mainView.post(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	mainView.setKeepScreenOn( bKeepOn );
		        }
		    });
		}
		
/******************************************************************************************************************/

		public void openUrl( String strUrl )
		{
			Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( strUrl ) );
			startActivity( browserIntent );
		}
		
/******************************************************************************************************************/
		
		public boolean HasGameInstalled(String strFolder) 
		{
			// Matches by exact package name, the fixed prefix plus strFolder, against every
			// installed application.
			String		  strPackageName	= "com.zalmevan." + strFolder;
			List<ApplicationInfo> apps 	= getPackageManager().getInstalledApplications(0);

			for(ApplicationInfo app:apps) 
			{
				if (app.packageName.equals(strPackageName)) 
				{
					return true;
				}
			}
			return false;
		}

/******************************************************************************************************************/
		
		public void LocalNotification_DeleteAll()
		{
			WriteLog( "LocalNotification_DeleteAll", "Method Called!" );			
			AlarmManager alarm=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			
			// Every tracked slot is cancelled; an exception from cancel is swallowed so the other
			// slots are still cancelled.
			for (int i=0; i<NOTIFICATIONS_MAX_COUNT; i++)
			{
				if (m_pendingIntent[i]!=null)
				{
					try
					{
						alarm.cancel(m_pendingIntent[i]);
					}
					catch (Exception e) 
					{
					}
				}
			}			
		}

/******************************************************************************************************************/

		public void LocalNotification_Set(int iMinutesFromNow, String strMessage)
		{
			WriteLog( "LocalNotification_Set", "Method Called!" );			
			AlarmManager alarm=(AlarmManager)getSystemService(Context.ALARM_SERVICE);

			// Explicit intent to the AlarmNotification receiver; the extras carry the activity
			// title, the message and the slot index.
			Intent notificationIntent = new Intent(this.getBaseContext(), AlarmNotification.class);
			notificationIntent.putExtra("theappname", this.getTitle().toString());
			notificationIntent.putExtra("themessage", strMessage);
			notificationIntent.putExtra("theid", m_pendingIntentIndex);
			 		    
			// The request code is slot+1, and FLAG_CANCEL_CURRENT cancels any earlier pending
			// intent with that code, so at most NOTIFICATIONS_MAX_COUNT notifications are pending
			// and a reused slot replaces the older one.
			m_pendingIntent [m_pendingIntentIndex] = PendingIntent.getBroadcast(this.getBaseContext(), m_pendingIntentIndex+1, 
					    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT); 				
			// Minutes become milliseconds in long arithmetic, e.g. 90 minutes gives 5,400,000 ms,
			// so large counts cannot overflow an int.
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ (iMinutesFromNow * 60L * 1000), m_pendingIntent[m_pendingIntentIndex]);
			m_pendingIntentIndex++;
			if (m_pendingIntentIndex>=NOTIFICATIONS_MAX_COUNT) { m_pendingIntentIndex = 0; }
		}		
		
/******************************************************************************************************************/
		
		public void requestBanner(final int nType, final String strAdUnitId)
		{
			// Status 0 marks a request in progress before the work is posted; the ad callbacks
			// later set 1 on receipt or 2 on failure.
			mainLayout.setBannerStatus(0);
			mainLayout.post(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	// Any earlier banner is removed and destroyed, so only one AdView is ever in
		        	// the layout.
		        	if ( adView != null )
					{
						mainLayout.removeView(adView);
						adView.destroy();
						adView = null;
					}

					AdRequest adRequest = new AdRequest();

					// Any nType other than 2 gives the standard banner size.
					AdSize adSize = AdSize.BANNER;
					
					if ( nType == 1 )
					{
						adSize = AdSize.BANNER;
					}
					
					if ( nType == 2 )
					{
						adSize = AdSize.IAB_BANNER;
					}
					
					adView = new AdView( DGKitActivity.this, adSize, strAdUnitId );
					adView.setId( 2 );
					// The banner is added hidden; load results go to the layout through
					// setBannerStatus.
					adView.setVisibility( View.GONE );
					
					adView.setAdListener( DGKitActivity.this );

					adView.loadAd(adRequest);
					
					mainLayout.addView(adView);
		        }
			});
		}
		
/******************************************************************************************************************/
		
		public void setBannerPos(final int nX, final int nY, final boolean bIsLeftAligned )
		{
			// Forwarded directly, unlike requestBanner, which posts its work.
			mainLayout.setBannerPos( nX, nY, bIsLeftAligned );
		}
		
/******************************************************************************************************************/

		@Override
		public void onDismissScreen(Ad ad) 
		{
		}
		
/******************************************************************************************************************/

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
		{
			// Status 2 reports the failure, and the banner is torn down so the next request starts
			// fresh.
			mainLayout.setBannerStatus(2);
			
			if ( adView != null )
			{
				mainLayout.removeView(adView);
				adView.destroy();
				adView = null;
			}
		}

		@Override
		public void onLeaveApplication(Ad ad) 
		{
			
		}

/******************************************************************************************************************/

		@Override
		public void onPresentScreen(Ad ad) 
		{
			
		}

/******************************************************************************************************************/
		
		@Override
		public void onReceiveAd(Ad ad) 
		{
			// Status 1 lets the layout know a banner has loaded.
			mainLayout.setBannerStatus(1);
		}
		
/******************************************************************************************************************/
/******************************************************************************************************************/
/**                                                      I.A.B                                                   **/
/******************************************************************************************************************/
/******************************************************************************************************************/

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	    	// 123 is the request code iapPurchase_Sub passes to startIntentSenderForResult.
	    	if ( requestCode == 123 ) 
	    	{
	    		if ( resultCode == Activity.RESULT_OK )
	    		{
	    			// The purchase JSON comes back in this extra; its productId is the SKU
	    			// reported to the engine.
	    			String purchaseData 		= data.getStringExtra("INAPP_PURCHASE_DATA");

	    			try 
	    			{
	    				JSONObject 	jo 			= new JSONObject(purchaseData);
	    				String 		sku 		= jo.getString("productId");

	    				// A consumable is consumed at once; a RemoteException from consume is
	    				// ignored and success is still reported.
	    				if ( m_bConsumable == true )
	    				{
	    					String 			purchaseToken 		= jo.getString("purchaseToken");
	    					
	    					try
	    					{
	    						billingService.consumePurchase( 3, getPackageName(), purchaseToken );
	    					}
        	    			catch (RemoteException e) 
	    					{
	    					}
	    				}
	    				
	    				NativeOnIAPPurchaseComplete( sku, true );
	    			}
	    			catch (JSONException e) 
	    			{
	    			}
	    		}
	    		else
	    		{
	    			// 7: item already owned
	    			if ( 7 == resultCode )
	    			{
	    				// For a consumable, the first "already owned" result consumes the owned
	    				// copy and restarts the purchase once; e.g. owned, consume, buy again, and
	    				// a second 7 then reports "ERROR".
	    				if ( m_bConsumable == true && m_bConsumableConsumeForced == false )
	    				{
	    					m_bConsumableConsumeForced = true;
	    					
	    					iapFlagAsConsumed();
	    					iapPurchase_Sub();
	    				}
	    				else
	    				{
	    					NativeOnIAPPurchaseComplete( "ERROR", false );
	    				}
	    			}
	    			else
	    			{
	    				NativeOnIAPPurchaseComplete( "ERROR", false );
	    			}
	    		}
	    	}
	    }
	    
/******************************************************************************************************************/
	    
	    private boolean iapFlagAsConsumed()
	    {
	    	boolean bComplete = false;
	    	
	    	if ( m_bConsumable == true )
	    	{
	    		try
	    		{
		        	// A null continuation token reads only the first page of owned in-app items.
		        	Bundle ownedItems = billingService.getPurchases( 3, getPackageName(), "inapp", null );
		        	
		        	int nResult = ownedItems.getInt("RESPONSE_CODE");
		        	
		        	if ( nResult == 0 )
		            {
		            	ArrayList<String> ownedSkus 		= ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		            	
		        		for (int i = 0; i < ownedSkus.size(); ++i) 
		        		{
		        			try
		        			{
		        				String 	 	purchaseData 	= ownedSkus.get(i).toString();
		        				JSONObject 	jo				= new JSONObject(purchaseData);
		        				String 		sku				= jo.getString("productId");

		        				// Only the entry for m_strItemId is consumed, and the method
		        				// returns true as soon as the consume call returns.
		        				if ( m_strItemId.equals(sku) )
		        				{
		        					String purchaseToken = null;
		        					
		        					purchaseToken = jo.getString("purchaseToken");
		        					
		        					billingService.consumePurchase( 3, getPackageName(), purchaseToken );
		        					
		        					return true;
		        				}
		        			}
		        			catch (RemoteException e) 
		        			{
		        			} 
		        			catch (JSONException e) 
		        			{
		        			}
		        		}
		            }	    	 	
	    		}
	    		catch (RemoteException e) 
				{
				}	    		
	    	}
	    	
	    	return bComplete;
	    }
	    
/******************************************************************************************************************/

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
		{
			// From here on, iapPurchase, iapIsPurchased and iapGetPrice can reach the service.
			billingService = IInAppBillingService.Stub.asInterface( binder );
		}

/******************************************************************************************************************/

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			
		}

/******************************************************************************************************************/
	
	    private boolean iapPurchase_Sub()
	    {
	    	boolean bComplete = false;
	    	
	    	if ( billingService != null )
	    	{
	    		try 
	    		{
	    			// Builds the purchase intent for m_strItemId, which the caller must set first;
	    			// response code 0 means success.
	    			Bundle buyIntentBundle = billingService.getBuyIntent( 3, getPackageName(), m_strItemId, "inapp", "payload" );
	    			
	    			int nResult = buyIntentBundle.getInt("RESPONSE_CODE");
	    			
	    			if ( nResult == 0 )
	    			{
	    				PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
	    				
	    				// The result comes back through onActivityResult with request code 123.
	    				startIntentSenderForResult( pendingIntent.getIntentSender(), 123, new Intent(), 0, 0, 0 );
	    				
	    				bComplete = true;
	    			}
	    		}
	    		catch (RemoteException e) 
	    		{
				} 
	    		catch (IntentSender.SendIntentException e) 
	    		{
				}
	    	}
	    	
	    	return bComplete;
	    }

/******************************************************************************************************************/

	    public boolean iapIsPurchased( String strId )
	    {
	    	boolean bComplete = false;
	    	
	    	if ( billingService != null )
	    	{
	    		try 
	    		{
					Bundle purchases;

					purchases = billingService.getPurchases( 3, this.getPackageName(), "inapp", null );
					
					int nResult = purchases.getInt("RESPONSE_CODE");
					
					if ( nResult == 0 )
					{
				    	ArrayList<String> ownedSkus = null;
				    	
				    	// The owned SKU list is compared with strId by exact string equality; a
				    	// RemoteException leaves the result false.
				    	ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				
						Iterator<String> iterator = ownedSkus.iterator();
						
						while ( iterator.hasNext() )
						{
							String sku;
							
							sku = iterator.next();
							
							if ( sku.equals( strId ) == true )
							{
								bComplete = true;
								
								break;
							}
						}
					}
				}
	    		catch (RemoteException e) 
	    		{
					e.printStackTrace();
				}
	    	}
	    	
	    	return bComplete;
	    }
	    
/******************************************************************************************************************/

	    public boolean iapPurchase( boolean bConsumable, String strId )
	    {
	    	boolean bComplete = false;
	    	
	    	if ( billingService != null )
	    	{
	        	// State is stored before the flow starts, so onActivityResult and the retry path
	        	// know whether to consume and which SKU.
	        	m_bConsumable 				= bConsumable;
	        	m_bConsumableConsumeForced	= false;
	        	m_strItemId 				= strId;
	        	
	        	bComplete = iapPurchase_Sub();
	    	}

	    	return bComplete;
	    }
	    
/******************************************************************************************************************/

	    public String iapGetPrice ( String strId )
	    {
	        // Asks for details of this one SKU and returns null when the service is unbound, the
	        // response is non-zero, or no entry matches.
	        ArrayList<String> skuList 	= new ArrayList<String> ();
	    	String 			  strPrice  = null;
	        
	        skuList.add( strId );
	        
	        Bundle 			  querySkus = new Bundle();
	        
	        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	        
	        // ------ ------
	        
	        if ( billingService == null )
	        {
	        	return strPrice;
	        }
	        
	        try 
	        {
				Bundle skuDetails = billingService.getSkuDetails( 3, getPackageName(), "inapp", querySkus );
				
				int response = skuDetails.getInt("RESPONSE_CODE");
				
				if ( response == 0 ) 
				{
				   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				   
				   for (String thisResponse : responseList) 
				   {
					   JSONObject 	object 			= new JSONObject( thisResponse );
					   String 		productId 		= object.getString("productId");
					   // The store's formatted price string, returned as is to the caller.
					   String 		price 			= object.getString("price");

					   if ( productId.equals( strId ) == true )
					   {
							strPrice = price;
							
							break;
					   }
				   }
				}
			}
	        catch (RemoteException e) 
	        {
				e.printStackTrace();
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
			}
	        
	        return strPrice;
	    }
	    
/******************************************************************************************************************/
/******************************************************************************************************************/
/**                                                      Ad Colony                                               **/
/******************************************************************************************************************/
/******************************************************************************************************************/

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) 
	{	
		// Forwarded to the engine once an ad attempt ends, whether or not it was shown.
		NativeOnAdColonyAdAttemptFinished();
	}

/******************************************************************************************************************/

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) 
	{
		NativeOnAdColonyAdStarted();
		
	}

/******************************************************************************************************************/

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) 
	{
		// The engine receives only the reward's success flag.
		NativeOnAdColonyV4VCReward( reward.success() );
	}

/******************************************************************************************************************/

	@Override
	public void onAdColonyAdAvailabilityChange(boolean bAvailable, String strZoneId) 
	{
		System.out.println( "onAdColonyAdAvailabilityChange( " + bAvailable + ", " + strZoneId + " )" );
		// Forwards every availability change with its zone id to the engine.
		NativeOnAdColonyAdAvailabilityChange( bAvailable, strZoneId );
	}

/******************************************************************************************************************/

	public void adcolonyConfigure( final String strAppId, final String strZoneId ) 
	{
    	// Runs once; later calls with other ids are ignored.
    	if ( bAdColonyInitialized == false )
    	{
    		AdColony.configure( this, "version:1.0,store:google", strAppId, strZoneId );
    		AdColony.addAdAvailabilityListener( this );
    		AdColony.addV4VCListener( this );
    		bAdColonyInitialized = true;
    	}
	}

/******************************************************************************************************************/

	public void adcolonyShowVideo() 
	{
    	if ( bAdColonyInitialized == true )
    	{
    		// A video ad whose reward arrives through onAdColonyV4VCReward; nothing is shown
    		// unless adcolonyConfigure has run.
    		AdColonyV4VCAd ad = new AdColonyV4VCAd().withListener( this );
    		
    		ad.show();
    	}
	}	
	
/******************************************************************************************************************/
	
	// Starts a background check for new news
	public void OnlineNews_DownloadNewNews(boolean bForceCheck)
	{
		WriteLog( "OnlineNews_DownloadNewNews", "Method Called!" );
		g_bForceCheck = bForceCheck;
		// Set before the thread starts, so a poll made at once sees INITIATED rather than the old
		// value.
		iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_INITIATED;
		DownloadNewNewsThreadCaller();
	}
	
	// Records that the news have been shown, and when
	public void OnlineNews_FlagAsShown()
	{
		WriteLog( "OnlineNews_FlagAsShown", "Method Called!" );
		Date date = new Date();
		// The "last" file stores the time as "yyyy-MM-dd HH:mm:ss", the format ConvertStringToDate
		// parses back.
		String sTimeStamp = GetFormattedDateAndTime(date);
		WriteLog( "OnlineNews_FlagAsShown", "Date and Time: " + sTimeStamp );
		SaveStringToFile(NEWS_FILE_TYPE_LAST, sTimeStamp);
		// "1" in the info file is what OnlineNews_HasBeenShown checks; a new download writes "0".
		SaveStringToFile(NEWS_FILE_TYPE_SHOWN, "1");
	}
	
	// Stores the time between news
	void OnlineNews_SetHoursBetween(int iVal)
	{
		WriteLog( "OnlineNews_SetHoursBetween", "Method Called! Value: " + iVal );
		// Stored as decimal text; a successful news download writes -1 here.
		SaveStringToFile(NEWS_FILE_TYPE_TIME, Integer.toString(iVal));
	}
	
	// checks the time since the last time the news where shown
	public int OnlineNews_GetHoursSinceLastShowDate()
	{
		WriteLog( "OnlineNews_GetHoursSinceLastShowDate", "Method Called!" );
		// 24 is returned when the stored time cannot be parsed; e.g. a difference of 90,000,000 ms
		// gives 25 hours, truncated.
		int iValue = 24;
		Date lastTime = OnlineNews_LoadLastShowDateFromDisk();
		if  (lastTime != null)
		{
			Date currentTime = new Date();
			long diff = currentTime.getTime() - lastTime.getTime();
			iValue = (int)(diff / 1000 / 3600);
			WriteLog( "OnlineNews_GetHoursSinceLastShowDate", "Current Time: " + GetFormattedDateAndTime(currentTime));
			WriteLog( "OnlineNews_GetHoursSinceLastShowDate", "Diff (hours): " + iValue );
		}
		return iValue;
	}

	// Gets the time between news, so the game can check if it is time to check for news
	public int OnlineNews_GetHoursBetween()
	{
		WriteLog( "OnlineNews_GetHoursBetween", "Method Called!" );
		String sData = OnlineNews_LoadHoursBetweenFromDisk();
		// With no time file the loader returns "-1", so this returns -1.
		return Integer.parseInt(sData);
	}
	
	// checks if news are already shown
	public boolean OnlineNews_HasBeenShown()
	{
		WriteLog( "OnlineNews_HasBeenShown", "Method Called!" );
		boolean bValue = false;
		String sData = OnlineNews_LoadShownFromDisk();
		// A missing file reads as "", so this is false until "1" has been written.
		bValue = sData.equals("1");
		return bValue;
	}
	
	// Marks as new, so we can download another news in the future
	public void OnlineNews_ClearDownloadStatus()
	{
		WriteLog( "OnlineNews_ClearDownloadStatus", "Method Called!" );
		iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_IDLE; 
	}
	
	// checks the status of the news download
	public int OnlineNews_GetDownloadStatus()
	{
		WriteLog( "OnlineNews_GetDownloadStatus", "Download Status: " + iOnlineNewsDownloadStatus);
		return iOnlineNewsDownloadStatus;
	}
	
	// checks if news have been downloaded
	public boolean OnlineNews_HasNews()
	{
		WriteLog( "OnlineNews_HasNews", "Method Called!" );
		boolean bRetVal = true;
		String sFileVersion = OnlineNews_GetVersionOnDisk();
		// Needs at least a six-character version at the start of the cached text and an existing
		// image file for the current multiplier.
		if (sFileVersion.equals("")) { bRetVal=false; }
		if (bRetVal)
		{
			String sFileName = BuildFileName(NEWS_FILE_TYPE_IMAGE);
			File file = new File(sFileName);
			bRetVal = file.isFile();
		}
		
		return bRetVal;
	}
	
	// Gets Image Full Path (so the game can load the news image)
	public String OnlineNews_GetImagePath()
	{
		WriteLog( "OnlineNews_GetImagePath", "Method Called!" );

		return BuildFileName(NEWS_FILE_TYPE_IMAGE);
	}
	
	// Gets Text Full Path (so the game can load the news text)
	public String OnlineNews_GetTextPath()
	{
		WriteLog( "OnlineNews_GetTextPath", "Method Called!" );

		return BuildFileName(NEWS_FILE_TYPE_TXT);
	}

	private String OnlineNews_GetUserPath(String sUserName) 
	{
		// An empty name gives the cache directory itself.
		if (sUserName.equals("")) { return getCacheDir().getAbsolutePath(); }
		
		return getCacheDir().getAbsolutePath() + "/" + sUserName; 
	}

	private String BuildFileName(String sSufix) 
	{
		// The base is cache/androidnews; e.g. the image with multiplier 2 gives
		// ".../androidnews_x2.gfx" and the time file gives ".../androidnews.time".
		String sRet = OnlineNews_GetUserPath(NEWS_BASENAME);
		
		int nMultiplier = NativeGetScreenGfxMultiplier();
		// Only the image suffix gets the "_x2" variant, so the other files share one name whatever
		// the multiplier.
		if (sSufix == NEWS_FILE_TYPE_IMAGE && nMultiplier >= 2)
		{
			sRet += "_x2";
		}
		sRet += ".";
		sRet += sSufix;
		
		return sRet; 
	}

	private String BuildURL(String sSufix) 
	{
		// Uses the same naming as BuildFileName, so each remote file matches its local cache file.
		String sRet = NEWS_URL;
		
		int nMultiplier = NativeGetScreenGfxMultiplier();
		if (sSufix == NEWS_FILE_TYPE_IMAGE && nMultiplier >= 2)
		{
			sRet += "_x2";
		}
		sRet += ".";
		sRet += sSufix;
		
		return sRet; 
	}

	String OnlineNews_LoadShownFromDisk()
	{
		String sFileName = BuildFileName(NEWS_FILE_TYPE_SHOWN);
		String sIsShown = OnlineNews_ReadFile(sFileName);
		WriteLog( "OnlineNews_LoadShownFromDisk", "Content: " + sIsShown);
		return sIsShown;
	}

	private String OnlineNews_LoadHoursBetweenFromDisk()
	{
		// "-1" stands for "not set" when the time file is missing.
		String sRetVal = "-1";
		boolean bOk = true;
		
		String sFileName = BuildFileName(NEWS_FILE_TYPE_TIME);
		File file = new File(sFileName);
		bOk = file.isFile();
		
		WriteLog( "OnlineNews_LoadHoursBetweenFromDisk", "File name: " + sFileName);

		if (bOk)
		{
			sRetVal = OnlineNews_ReadFile(sFileName);
			WriteLog( "OnlineNews_LoadHoursBetweenFromDisk", "Content: " + sRetVal);
		}
		else
		{
			WriteLog( "OnlineNews_LoadHoursBetweenFromDisk", "No File Found!!!");
		}
		
		return sRetVal;
	}
	
	private Date OnlineNews_LoadLastShowDateFromDisk()
	{
		Date dtRetVal = null;
		boolean bOk = true;
		
		String sFileName = BuildFileName(NEWS_FILE_TYPE_LAST);
		File file = new File(sFileName);
		bOk = file.isFile();
		
		if (bOk)
		{
			String sContent = OnlineNews_ReadFile(sFileName);
			WriteLog( "OnlineNews_LoadLastShowDateFromDisk", "Content: " + sContent );
			dtRetVal = ConvertStringToDate(sContent);
		}
		else
		{
			// With no record the last show is taken as 24 hours ago, so
			// OnlineNews_GetHoursSinceLastShowDate reports 24.
			GregorianCalendar gregCalender = new GregorianCalendar();
			gregCalender.add(Calendar.HOUR, -24);
			WriteLog( "OnlineNews_LoadLastShowDateFromDisk", "No File Found!!! Created Time Stamp: " + GetFormattedDateAndTime(gregCalender.getTime()) );
			dtRetVal = gregCalender.getTime();
		}
		
		return dtRetVal;
	}

	private String OnlineNews_LoadNextUpdateDateFromDisk()
	{
		String sFileName = BuildFileName(NEWS_FILE_TYPE_DATE);
		// "" when the file is missing, which the download thread treats as "check now".
		String sContent = OnlineNews_ReadFile(sFileName);
		WriteLog( "OnlineNews_LoadNextUpdateDateFromDisk", "Content: " + sContent );
		return sContent;
	}
	
	private String OnlineNews_GetVersionOnDisk()
	{
		String sFileName = BuildFileName(NEWS_FILE_TYPE_TXT);
		
		String sContent = OnlineNews_ReadFile(sFileName);
		WriteLog( "OnlineNews_GetVersionOnDisk", "Content: " + sContent );
		
		return OnlineNews_GetVersionFromString(sContent);
	}

	private String OnlineNews_GetVersionFromString(String sString) 
	{
		String sRetVal = "";
		// The version is the first six characters of the text; shorter text gives "", meaning no
		// version.
		int iVerLen = 6;
		if (sString.length() >= iVerLen)
		{
			sRetVal = sString.substring(0, iVerLen);
		}
		return sRetVal;
	}
	
	private int OnlineNews_GetNextUpdateWeekDayFromString(String sString) 
	{
		String sWeekDay = "";
		int iWeekDay = 0;
		int iUpdateDayLen = 1;
		// The weekday digit sits at index 7, after the six-character version and one separator,
		// e.g. "abcdef 3..." gives 3; a missing, non-numeric or out-of-range digit falls back to
		// today's weekday.
		int iStringOffset = 7;
		if (!sString.equals("") && sString.length() >= iStringOffset + iUpdateDayLen)
		{
			sWeekDay = sString.substring(iStringOffset, iUpdateDayLen+iStringOffset);
		}
		
		try
		{
			if (sWeekDay.length()>=1)
			{
				iWeekDay = Integer.parseInt(sWeekDay);
			}
			else
			{
				iWeekDay = GetWeekDay();
			}
		}
		catch (Exception e) 
		{
			WriteLog("OnlineNews_GetNextUpdateWeekDayFromString", "Exception: " + e.getMessage());
			iWeekDay = GetWeekDay();
		}
		
		if (iWeekDay < 1 || iWeekDay>7)
		{
			iWeekDay = GetWeekDay();
		}
		
		return iWeekDay;
	}

	private String OnlineNews_CalculateNextUpdateDate(int iWeekDay) 
	{
		// -1 means one day; 1..7 means days until that weekday, always ahead, e.g. today 2 and
		// target 5 give 3, target 2 gives 0 and then 7; any other value means 7.
		int iDayDiff = 7;
		
		if (-1==iWeekDay) { iDayDiff = 1; } // If there was an error downloading, check again in 1 day!
		else if (iWeekDay >= 1 && iWeekDay <= 7)
		{
			iDayDiff = iWeekDay - GetWeekDay();
			if (iDayDiff <= 0)
			{
				iDayDiff += 7;
			}
		}

		String sNextDate = GetCurrentDateAndAddDays(iDayDiff);
		WriteLog("OnlineNews_CalculateNextUpdateDate", "Next Date: " + sNextDate + " Diff (days): " + iDayDiff);
		
		return sNextDate;
	}
	
	private void DownloadNewNewsThreadCaller()
	{
		WriteLog( "DownloadNewNewsThreadCaller", "Method Called!" );
		// Copied into a final local so the anonymous Runnable can use it.
		final boolean bForceCheck = g_bForceCheck;
		new Thread(new Runnable() 
		{
	        public void run() 
	        {
	        	OnlineNews_DownloadNewNews_Thread(bForceCheck);
	        }
	    }).start();	
	}
	
	private void OnlineNews_DownloadNewNews_Thread(boolean bForceCheck)
	{
		WriteLog( "OnlineNews_DownloadNewNews_Thread", "Method Called!" );
		
		// A non-forced run stops when today is before the stored date; zero-padded year-month-day
		// strings sort in date order, so compareTo works.
		if (!bForceCheck)
		{
			String sNextUpdateDate = OnlineNews_LoadNextUpdateDateFromDisk();
			if (!sNextUpdateDate.equals(""))
			{
				if  (GetCurrentDate().compareTo(sNextUpdateDate) < 0)
				{
					WriteLog( "OnlineNews_DownloadNewNews_Thread", "Not time to run check yet!" );
					iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_NOT_TIME;
					return;
				}
			}
		}

		
		String sOldVersion = OnlineNews_GetVersionOnDisk();
		// The text body has each line ending in "\r"; an empty body means a connection error or an
		// empty file.
		String sBody = DownloadStringFromURL(NEWS_FILE_TYPE_TXT);
		
		if (!sBody.equals(""))
		{
		
			String sNewVersion = OnlineNews_GetVersionFromString(sBody);

			WriteLog( "OnlineNews_DownloadNewNews_Thread", "Old Version: " + sOldVersion );
			WriteLog( "OnlineNews_DownloadNewNews_Thread", "New Version: " + sNewVersion );

			// A matching version stops a normal check, but a forced check goes on to download the
			// image.
			if (sNewVersion=="" || (sNewVersion.equals(sOldVersion) && !bForceCheck))
			{
				WriteLog( "OnlineNews_DownloadNewNews_Thread", "There was no new version!" );
				iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_NO_NEWS;
				if (!bForceCheck)
				{
					WriteLog( "OnlineNews_DownloadNewNews_Thread", "Update next check date!" );
					// The next date comes from the weekday in the cached text; if it is empty,
					// today's weekday is used, which gives seven days.
					String sFileContent = OnlineNews_ReadFile(BuildFileName(NEWS_FILE_TYPE_TXT));
					WriteLog( "OnlineNews_DownloadNewNews_Thread", "sFileContent: " + sFileContent );
					int iWeekDay = -1;
					if (!sFileContent.equals(""))
					{
						iWeekDay = OnlineNews_GetNextUpdateWeekDayFromString(sFileContent);
					}
					if (-1==iWeekDay) { iWeekDay = GetWeekDay(); }
					String sNextDate = OnlineNews_CalculateNextUpdateDate(iWeekDay);
					SaveStringToFile(NEWS_FILE_TYPE_DATE, sNextDate);
				}
				return;
			}
			// The image is fetched only once the text shows a new version, and nothing is saved
			// unless it is non-empty, so text and image on disk stay matched.
			byte [] bodyImage = DownloadImageFromURL(NEWS_FILE_TYPE_IMAGE);
			if (bodyImage.length > 0)
			{
				WriteLog( "OnlineNews_DownloadNewNews_Thread", "New News Version Found!" );
				int iWeekDay = OnlineNews_GetNextUpdateWeekDayFromString(sBody);
				String sNextDate = OnlineNews_CalculateNextUpdateDate(iWeekDay);

				// The image is written first, then the text that OnlineNews_HasNews reads, the
				// next date, and the shown flag reset to "0".
				SaveDataToFile(NEWS_FILE_TYPE_IMAGE, bodyImage);
				SaveStringToFile(NEWS_FILE_TYPE_TXT, sBody);
				SaveStringToFile(NEWS_FILE_TYPE_DATE, sNextDate);
				SaveStringToFile(NEWS_FILE_TYPE_SHOWN, "0");
				
				iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_GOT_NEWS;
				
				// -1 marks the hours-between value as unset for the new news.
				OnlineNews_SetHoursBetween(-1);
			}
			else
			{
				WriteLog( "OnlineNews_DownloadNewNews_Thread", "Couldn't load image from server!" );
				iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_FAILED;
				if (!bForceCheck)
				{
					OnlineNews_SetNextUpdateDateToTomorrow(); // If there was an error downloading, check again in 1 day!
				}
			}
		}
		else
		{
			WriteLog( "OnlineNews_DownloadNewNews_Thread", "Couldn't connect to server (or download file)!" );
			iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_FAILED;
			if (!bForceCheck)
			{
				OnlineNews_SetNextUpdateDateToTomorrow(); // If there was an error downloading, check again in 1 day!
			}
		}
	}
	
	/**
	 * -1 makes OnlineNews_CalculateNextUpdateDate add one day.
	 */
	void OnlineNews_SetNextUpdateDateToTomorrow()
	{
		int iWeekDay = -1;
		String sNewDate = OnlineNews_CalculateNextUpdateDate(iWeekDay);
		SaveStringToFile(NEWS_FILE_TYPE_DATE, sNewDate);
	}

	private String GetCurrentDate()
	{
        return GetFormattedDate(new Date());
	}

	private String GetFormattedDate(Date dtDate)
	{
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and the
		// download thread uses these helpers too.
		SimpleDateFormat sTempDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sTempDateFormat.format(dtDate);
	}

	private String GetFormattedDateAndTime(Date dtDate)
	{
		SimpleDateFormat sTempDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sTempDateFormat.format(dtDate);
	}
	
	private String GetCurrentDateAndAddDays(int iDaysToAdd)
	{
		GregorianCalendar gregCalender = new GregorianCalendar();
		WriteLog( "GetCurrentDateAndAddDays", "Old Date: " + GetFormattedDate(gregCalender.getTime()) + " Days to Add: " + iDaysToAdd);
		
		// Calendar.add carries over into month and year, e.g. adding 7 days near the end of a
		// month moves into the next month.
		gregCalender.add(Calendar.DATE, iDaysToAdd);

		String sNewDate = GetFormattedDate(gregCalender.getTime());
		WriteLog( "GetCurrentDateAndAddDays", "New Date: " + sNewDate);

		return sNewDate; 
	}

	private Date ConvertStringToDate(String sString) 
	{
		Date dtRetVal = null;

        try
        {
        	SimpleDateFormat sTempDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Text in any other format throws, and the caller then gets null.
			dtRetVal = sTempDateFormat.parse(sString); 
        }
        catch (Exception e) 
        {
			WriteLog("ConvertStringToDate", "Exception: " + e.getMessage());
			dtRetVal = null;
		}
        
        return dtRetVal;
	}
	
	private int GetWeekDay()
	{
		GregorianCalendar gregCalender = new GregorianCalendar();
		
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7; minus one gives Monday=1 to Saturday=6, and
		// Sunday's 0 becomes 7.
		int iWeekDay = gregCalender.get(Calendar.DAY_OF_WEEK) -1;
		if (iWeekDay <= 0) { iWeekDay = 7; }
		return iWeekDay;
	}
	
	private String DownloadStringFromURL(String sSufix)
	{
		String line;
		String body = "";

		String sURL = BuildURL(sSufix);
		
		WriteLog( "DownloadStringFromURL", "Url: " + sURL );
		
        BufferedReader reader = null;
        try 
        {
            URL url = new URL(sURL);
            
			reader = new BufferedReader(new InputStreamReader(url.openStream()));

			while ((line = reader.readLine()) != null) 
			{
			    // Line breaks are turned into "\r", so the character offsets used for version and
			    // weekday count from the start of the first line.
			    body += line + "\r";
			}
			
			reader.close();
        }
        catch (Exception e) 
        {
			WriteLog("DownloadStringFromURL", "Exception: " + e.getMessage());
			body = "";
			try { if (reader != null) reader.close(); } catch (Exception eClose) {}
		}
        
        WriteLog( "DownloadStringFromURL", "Content: " + body );
        
        return body;
	}
	
	private byte[] DownloadImageFromURL(String sSufix)
	{
		String sURL = BuildURL(sSufix);

		WriteLog( "DownloadImageFromURL", "Url: " + sURL );
		
		byte[] body;
		
		InputStream  inputStream = null;
        try 
        {
            URL url = new URL(sURL);
            inputStream = url.openStream();

			 ByteArrayOutputStream output = new ByteArrayOutputStream();
	            // Read in 4 KB chunks into memory; the whole image is held as one array before it
	            // is saved.
	            byte[] buffer = new byte[4096];
	            int n;

	            while ( (n=inputStream.read(buffer)) !=-1 )
	            {
	                output.write(buffer,0,n);
	            }

	            output.close();
	            body = output.toByteArray();

	            inputStream.close();
        }
        catch (Exception e)
        {
        	WriteLog("DownloadImageFromURL", "Exception: " + e.getMessage());
        	// An empty array tells the caller the download failed.
        	body = new byte[0];
        	try { if (inputStream != null) inputStream.close(); } catch (Exception eClose) {}
        }

        WriteLog( "DownloadImageFromURL", "Content Length: " + body.length );
        
        return body;
	}
	
	private void SaveDataToFile(String sSufix, byte[] imageToSave)
	{
		String sName = BuildFileName(sSufix);
	    WriteLog( "SaveDataToFile", "Name: " + sName );
	    FileOutputStream fos;
	    
	    try 
	    {
			// Each save replaces the whole file.
			fos = new FileOutputStream(sName);
			fos.write(imageToSave);
	        fos.flush();
	        fos.close();
		} 
	    catch (Exception e) 
		{
	    	WriteLog("SaveDataToFile", "Exception: " + e.getMessage());
		} 
	}
	
	private void SaveStringToFile(String sSufix, String sContent)
	{
		String sName = BuildFileName(sSufix);
	    WriteLog( "SaveStringToFile", "Name: " + sName );
	    FileOutputStream fos;
	    
	    try 
	    {
			fos = new FileOutputStream(sName);
			// Written in the platform default charset, the same one OnlineNews_ReadFile uses to
			// decode.
			fos.write(sContent.getBytes());
	        fos.flush();
	        fos.close();
		} 
	    catch (Exception e) 
		{
	    	WriteLog("SaveStringToFile", "Exception: " + e.getMessage());
		} 
	    
	}
	
	private String OnlineNews_ReadFile( String sFilePath )
	{
	    String sContent = "";
		 try 
		 {
			 File file = new File(sFilePath);
		        //init array with file length
		        byte[] bytesArray = new byte[(int) file.length()]; 

		        FileInputStream fis = new FileInputStream(file);
		        fis.read(bytesArray); //read file into bytes[]
		        fis.close();
		    
		        sContent = new String(bytesArray );
		 } 
		 	catch (Exception e) 
		 	{
		 		WriteLog("OnlineNews_ReadFile", "Exception: " + e.getMessage());
		 	} 
	    
	    return sContent;
	}

}

/******************************************************************************************************************/
