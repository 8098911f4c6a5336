/*
 * Shows the images of the main activity's selected article in a ViewPager, one page per entry of
 * its images JSON array, and fills the title and description captions from the item of the page in
 * view. Tapping a page, through the click listener handed to the image adapter, fades the header
 * and footer bars out or back in. Which way depends on whether the header is currently shown, and
 * the two animation listeners set the bars' visibility so the next tap goes the other way. The
 * gesture, drawer and scroll callbacks do nothing.
 */
package fr.elberex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.taldalia.android.util.GalleryImageAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioActivity extends Activity implements
		ViewPager.OnPageChangeListener, SlidingDrawer.OnDrawerOpenListener {

	ViewPager viewPager;

	RelativeLayout linearLayoutFooter, linearLayoutHeader;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	Gallery gallery;

	private ArrayList<GalleryItem> mItems;

	public ViewAnimator viewAnimator;

	/**
	 * Fills the same two captions as onPageSelected, from the item at the selected position.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			((TextView) findViewById(R.id.textview_titre))
					.setText(mItems.get(position).comment);

			((TextView) findViewById(R.id.textview_desc))
					.setText(mItems.get(position).commentBig);

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.portfolio_view);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		linearLayoutHeader = (RelativeLayout) findViewById(R.id.LinearLayoutHeader);
		linearLayoutFooter = (RelativeLayout) findViewById(R.id.LinearLayoutFooter);

		mItems = new ArrayList<GalleryItem>();

		// The images come from the article the main activity holds as selected; a null array
		// leaves the pager without pages.
		JSONArray infosArray = CyclismeMagActivity.getContext().selectedArticle.images;
		
		if (infosArray != null )
			try {
					// A JSONException ends the loop but keeps the items already built, so a bad
					// entry at index 2 leaves two pages.
					for(int i = 0; i < infosArray.length(); i++) {
					    JSONObject result = infosArray.getJSONObject(i);
						GalleryItem item = GalleryItem.getGalleryItemWithJSON(result);
				        mItems.add(item);
				   }
				} catch (JSONException e) {
			}

		GalleryImageAdapter adapter = new GalleryImageAdapter(this, mItems);
		// The adapter gets the click listener so that a tap on a page toggles the bars.
		adapter.onClickListener = onClickListener;
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(this);

		// The page listener does not fire for the initial page, so captions are filled by hand;
		// with no images there are none.
		if (!mItems.isEmpty())
			onPageSelected(viewPager.getCurrentItem());

	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {		    	
	    	System.out.println("click");
	    	Animation animation;
	    	
	    	LinearLayout linearLayoutHeader = (LinearLayout)findViewById(R.id.LinearLayoutHeader);
	    	LinearLayout linearLayoutFooter = (LinearLayout)findViewById(R.id.LinearLayoutFooter);
	    	
	    	if(linearLayoutHeader.isShown())
	    		animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
	    	else
	    		animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
	    	
	    	animation.setFillAfter(true);
	    	animation.setAnimationListener(linearLayoutHeader.isShown()?animationOutListener:animationInListener);
	    	
	    	linearLayoutHeader.startAnimation(animation);
	    	linearLayoutFooter.startAnimation(animation);
	        
	    }
	};
		
		/**
		 * Makes the bars visible as the fade-in starts, so the fade can be seen and isShown is
		 * true again for the next tap.
		 */
		private Animation.AnimationListener animationInListener = new Animation.AnimationListener() {
			    public void onAnimationEnd(Animation animation) {
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    public void onAnimationStart(Animation animation) {
			    	findViewById(R.id.LinearLayoutHeader).setVisibility(View.VISIBLE);
			    	findViewById(R.id.LinearLayoutFooter).setVisibility(View.VISIBLE);
			    }
			};
		
		private View.OnClickListener onClickListener = new View.OnClickListener() {
		    public void onClick(View v) {    	
		    	System.out.println("click");
		    	Animation animation;
		    	// A shown header means fading out, with the listener that hides the bars at the
		    	// end. Otherwise the bars fade in, with the listener that shows them at the start.
		    	if(linearLayoutHeader.isShown())
		    		animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		    	else
		    		animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		    
		    	// setFillAfter keeps the animation's end state after it finishes instead of
		    	// returning the views to their original look.
		    	animation.setFillAfter(true);
		    	animation.setAnimationListener(linearLayoutHeader.isShown()?animationOutListener:animationInListener);
		    
		    	linearLayoutHeader.startAnimation(animation);
		    	linearLayoutFooter.startAnimation(animation);

		    } 
		};
		
		/**
		 * Sets the bars INVISIBLE only once the fade-out ends, so isShown turns false for the next
		 * tap while the bars keep their place in the layout.
		 */
		private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
		    public void onAnimationEnd(Animation animation) {
		    	
		    	findViewById(R.id.LinearLayoutHeader).setVisibility(View.INVISIBLE);
		    	findViewById(R.id.LinearLayoutFooter).setVisibility(View.INVISIBLE);
		    }

		    public void onAnimationRepeat(Animation animation) {
		    }

		    public void onAnimationStart(Animation animation) {
		    }

		};

	/**
	 * These gesture callbacks consume nothing: each returns false or does nothing.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}


	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}


	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onDrawerOpened() {
	}

	/**
	 * Page scroll events are ignored; only onPageSelected updates the captions.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Updates title and description from item pos; pos must be a valid index into mItems.
	 */
	@Override
	public void onPageSelected(int pos) {
		((TextView) findViewById(R.id.textview_titre)).setText(mItems.get(
				pos).comment);
		((TextView) findViewById(R.id.textview_desc)).setText(mItems.get(
				pos).commentBig);

	}
}
