/*
 * Base activity that the app's screens extend to share banner ads, orientation listening, asset
 * reading, fetch bookkeeping, the refresh menu action and a quit dialog. A subclass sets its
 * layout and calls initBannerView before loadBannerAd, because loading is skipped while
 * mBannerView is null. onCreate stores the activity in CONTEXT, which the asset readers and the
 * quit dialog use, so they need onCreate to have run. A fetch starts with
 * performAsyncRequestWithUrl, which sets isFetchingData and keeps the fetcher in currentFetcher.
 * mUpdateResults and requestFailed clear the flag and hand the fetcher to the hooks updateData and
 * requestFinished, which subclasses override.
 */
package fr.elberex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.taldalia.android.OrientationListener;
import com.taldalia.android.OrientationManager;
import com.taldalia.android.util.DataFetcher;
import com.taldalia.android.util.DataFetcherDelegate;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RootActivity extends FragmentActivity implements
		Animation.AnimationListener, OrientationListener,DataFetcherDelegate {

	public ImageView mSplashScreen;
	public ViewGroup mRootViewContainer;

	SASBannerView mBannerView;
	SASAdView.AdResponseHandler bannerResponseHandler;

	/**
	 * Latest fetcher from performAsyncRequestWithUrl; mUpdateResults reads it at the moment it
	 * runs.
	 */
	public DataFetcher currentFetcher;
	
	/**
	 * True from performAsyncRequestWithUrl until mUpdateResults or requestFailed runs.
	 */
	public boolean isFetchingData;

	/**
	 * The banner is looked up in the activity's content view, so the layout must be set first. If
	 * the layout has no R.id.banner, mBannerView stays null and loadBannerAd does nothing. The
	 * handler is kept in a field so that loadBannerAd can pass it on each load.
	 */
	protected void initBannerView(View view) {
        // get a reference to the banner view
        mBannerView = (SASBannerView) findViewById(R.id.banner);
        new SASRotatingImageLoader(this);
        


        // Creates a custom banner response handler.
        bannerResponseHandler = new SASAdView.AdResponseHandler() {

            // Posting to the UI thread lets the visibility change work whichever thread the ad
            // callback arrives on.
            public void adLoadingCompleted(SASAdElement adElement) {
                // Make the custom banner view visible.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }

            public void adLoadingFailed(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    	// hide custom banner view as no ad has been loaded
                        mBannerView.setVisibility(View.GONE);
                    }
                });
            }
        };
    }
	
	

	/**
     * Load a banner ad.
     */
    protected void loadBannerAd() {
    	// Skipped until initBannerView has found a banner. Once it loads, the handler shows the
    	// banner on success and sets it to GONE on failure.
    	if (mBannerView != null)
    		mBannerView.loadAd(0, "YOUR_PAGE_ID", 12290, true, "", bannerResponseHandler);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// findViewById here only sees a content view that was set before super.onCreate is called.
		mSplashScreen = (ImageView)findViewById(R.id.SplashScreenView);
		
		CONTEXT = this;
	}


	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Returns the versionName of this app's own package, or an empty string if the package manager
	 * cannot find it.
	 */
	public String getSoftwareVersion() {
		String versionname = "";
		try {
			PackageInfo packageinfo;
			packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionname = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AdsActivity", "Package name not found", e);
		}
		return versionname;
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Started on every resume and stopped on pause.
        if (OrientationManager.isSupported())
        	OrientationManager.startListening(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The isListening check keeps stopListening from running when onResume found no supported
		// sensor.
		if (OrientationManager.isListening())
			OrientationManager.stopListening();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Listening is stopped here as well, with the same guard, so destruction ends it even if
		// onPause did not.
		if (OrientationManager.isListening())
			OrientationManager.stopListening();
		
		if (mBannerView != null) {
			// inform the SASBannerView that its parent activity is being destroyed so that it can perform necessary cleanups
			mBannerView.onDestroy();
		}
	}

	/**
	 * Empty orientation hooks; subclasses override the ones they need.
	 */
	public void onOrientationChanged(float azimuth, float pitch, float roll) {}

	public void onBottomUp() {}

	public void onLeftUp() {}

	public void onRightUp() {}

	public void onTopUp() {}
	
	public int getScreenOrientation()
	{
		// Maps the configuration's orientation to portrait or landscape, and anything else to
		// ORIENTATION_UNDEFINED.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT
				: getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_UNDEFINED;
	}
	
	
	

	/**
	 * Set to the activity in onCreate; the asset readers and the quit dialog are built on it.
	 */
	private Context CONTEXT;
	
	
	/**
	 * Each line is appended with "\n", so "a\r\nb" comes back as "a\nb\n": line endings become
	 * "\n" and a final one is always added. An empty stream gives "". Closing the reader also
	 * closes the stream.
	 */
	public String inputStreamAsString(InputStream stream) throws IOException {
	    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	    StringBuilder sb = new StringBuilder();
	    String line;
	    while ((line = br.readLine()) != null) {
	        sb.append(line+"\n");
	    }
	    br.close();
	    return sb.toString();
	}

	public String stringFromAsset(String path)	{
		String json = "" ;
		try {
			// On an IOException the stack trace is printed and the empty string is returned.
			InputStream open = CONTEXT.getResources().getAssets().open(path);
			json = inputStreamAsString(open);
		}
		 catch (IOException e) {
			e.printStackTrace();
		}
		return json;
		}

	/**
	 * Returns null when the asset cannot be opened or its data cannot be decoded as an image.
	 */
	public Bitmap bitmapFromAsset(String path)	{
		Bitmap bitmap = null;
		try {
			InputStream open = CONTEXT.getResources().getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(open);
			open.close();
		}
		 catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public DataFetcher performAsyncRequestWithUrl(String url)
    {	
    	// The fetcher is created with this activity as its delegate, so requestFailed and the
    	// other delegate callbacks arrive here. Starting another request replaces currentFetcher.
    	isFetchingData = true;
    	currentFetcher = new DataFetcher(url, this);
    	return currentFetcher;
    }
	  
    

	public void requestFailed(DataFetcher request) {
		isFetchingData = false;
		// Failures also go through requestFinished, so a subclass can handle both outcomes of a
		// request in one place.
		requestFinished(request);
		
	}

	/**
	 * One shared Runnable reads currentFetcher when it runs, not when it is posted, so a newer
	 * performAsyncRequestWithUrl call changes which fetcher updateData receives. The flag is
	 * cleared before updateData runs.
	 */
	public final Runnable mUpdateResults = new Runnable() { public void run(){
			isFetchingData = false;
			updateData(currentFetcher);
		}};

		/**
		 * Returns the single shared mUpdateResults instance on every call.
		 */
		public Runnable updateResults(){
			return mUpdateResults;
		}

	public void requestFinished(DataFetcher request) {
	}

	/**
	 * Actualiser (R.id.refresh): the screen's onMenuItemSelected shows its loading panel, then this
	 * reloads the screen's content and shows it again.
	 */
	public void refreshAction() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item triggers refreshAction, and every item still reaches the superclass,
		// whose result is returned.
		if (item.getItemId() == R.id.refresh)
			refreshAction();
		return super.onOptionsItemSelected(item);
	}

	public void updateData(DataFetcher request) {
	}
	
	/**
	 * Dialog ids that onCreateDialog switches on.
	 */
	public final static int DIALOG_APROPOS=5;
	public final static int DIALOG_QUITTER=6;
	
	@Override
	protected Dialog onCreateDialog(int id) {
	
    Dialog popup = null; // On initialise la boite de dialogue a null
     
	         // Ids other than these two go to the superclass.
	         switch(id){
	         	case DIALOG_APROPOS:
	           popup = null;
	                break;
	            // The yes button finishes the activity; the no button only dismisses the box.
	            case DIALOG_QUITTER:
	               // l'icone de l'application
	              AlertDialog.Builder quitBox = new AlertDialog.Builder(CONTEXT);
	              quitBox.setIcon(R.drawable.ic_launcher);
	               // le titre de l'application
	              quitBox.setTitle(R.string.message_exit);
	               //Le message de type quitter ou pas de la fenetre
	              quitBox.setPositiveButton("oui", new DialogInterface.OnClickListener() {

	                   public void onClick(DialogInterface dialog, int which) {
	                      finish(); // on ferme l'activité
	                   }
	                   
	                });
	              quitBox.setNegativeButton("non", new DialogInterface.OnClickListener() {

	                   public void onClick(DialogInterface dialog, int which) {
	                      dialog.dismiss();
	                   }                  
	             });
	             // on crée la boite de message
	              popup = quitBox.create();
	             break;
	             default:
	                 popup = super.onCreateDialog(id);
	         }
	         return popup;
	     }
	
}
