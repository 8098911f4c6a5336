/*
 * Front-page screen: a pull-to-refresh list of feature articles under a swipeable slider, both
 * filled from one JSON feed. GetDataTask downloads the feed in the background. On the UI thread it
 * refills the static lists sliders, sliderArticle and models from the "slider" and "feature"
 * arrays, then resets the slider and ends the refresh. Because the lists are static, every
 * instance shares them, and a recreated fragment reuses loaded data instead of fetching again.
 * Tapping a list row or the current slide opens ArticleActivity with the article's type, link and
 * sport.
 */
package fr.elberex;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.markupartist.android.widget.PullToRefreshListView;
import com.taldalia.android.Application;
import com.taldalia.android.util.ApiManager;
import com.taldalia.android.util.GalleryImageAdapter;
import com.taldalia.android.util.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import fr.elberex.model.Article;
import fr.elberex.model.ArticlesAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkodaFragment extends BaseFragment {
    /**
     * Ids of the row views whose images the ThumbnailAdapter fills from the application's cache.
     */
    private static final int[] THUMB_IDS={ R.id.ThumbImage	};
    static final String URL="http://www.cyclisme-mag.com/includes/iphone/frontpage/frontpage_1520.json";
    /**
     * Parsed "feature" entries shown in the list.
     */
    private static ArrayList<Article> models;
    /**
     * Parallel to sliders: index i in both lists comes from the same "slider" entry, which lets
     * the click listener find the article from the pager position.
     */
    private static ArrayList<Article> sliderArticle;
    private static ArrayList<GalleryItem> sliders;
    
   Button rubriqueButton;
   private boolean isRubriqueVisible;
  
   private PullToRefreshListView listView;
   private RelativeLayout leaderView;
   private ViewPager viewPager;
   private TextView categorieTextView;
   
   private TextView headerTextView;
   
   private CirclePageIndicator pageIndicator;
   View v;
   
   /**
    * Written by GetDataTask.doInBackground and read by its onPostExecute; AsyncTask makes the
    * background write visible on the UI thread.
    */
   JSONObject json,json2;
   
   
   
   private View.OnClickListener onClickListener = new View.OnClickListener() {
	   
	   @Override
	   public void onClick(View v) {
		   
        // The pager's current page index is used directly as an index into sliderArticle, so
        // sliders and sliderArticle must keep the same length and order.
        int position = viewPager.getCurrentItem();
        Article s = sliderArticle.get(position);
		   Intent contentIntent = new Intent(v.getContext(), ArticleActivity.class);
		   contentIntent.putExtra("type", s.type);
		   contentIntent.putExtra("url", s.link);
		   contentIntent.putExtra("title", s.sport);			
		   getActivity().startActivity(contentIntent);
	   }
   };

   /**
    * Builds one slide. The progress layer is added before the image layer, so the image, drawn
    * later, covers the spinner once it has loaded.
    */
   public View getView(int position) {
	   RelativeLayout relativeLayout = new RelativeLayout(getActivity());
	   relativeLayout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	   relativeLayout.setGravity(Gravity.CENTER);

	   // image layer
	   LinearLayout imageLayout = new LinearLayout(getActivity());
	   imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	   imageLayout.setGravity(Gravity.CENTER);
	   ImageView imageView = new ImageView(getActivity());
	   ImageLoader.getInstance().load(imageView, sliders.get(position).thumbUrl, false, false);
	   imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	   imageLayout.addView(imageView);

	   // progress layer shown behind the image while it loads
	   LinearLayout progressLayout = new LinearLayout(getActivity());
	   progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	   progressLayout.setGravity(Gravity.CENTER);
	   ProgressBar progressBar = new ProgressBar(getActivity());
	   progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	   progressLayout.addView(progressBar);

	   relativeLayout.addView(progressLayout);
	   relativeLayout.addView(imageLayout);
	   relativeLayout.setBackgroundColor(Color.GREEN);
	   return relativeLayout;
   }
   
   protected class GetDataTask extends AsyncTask<String, Void, Void> {
   	
		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the feed URL given to execute.
			json = ApiManager.callAPI(params[0], "");	
			return null;
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			// A fetch that ends after its fragment is gone (the phone turned, the app closed) is
			// dropped, so that no list changes behind the views of the fragment in its place.
			if (!isAdded())
				return;
		
			if (json != null) {
			
	            
				// Each array is parsed in its own try, so a missing "slider" array still lets
				// "feature" load. A list is cleared only after its array is found, so a feed
				// without that key keeps the old entries. An error partway through an array keeps
				// only the entries read before it.
				JSONArray jArray;
				try {
					jArray = json.getJSONArray("slider");
					 sliders.clear();
					 sliderArticle.clear();
	    		    for(int i=0;i<jArray.length();i++){
	    		    	
					    JSONObject object = jArray.getJSONObject(i);
						Article article = Article.getArticleWithJSON(object);
						GalleryItem gi = new GalleryItem();
						// The article's sport becomes the title and the article's title becomes
						// the comment; onPageSelected shows them in the category and header text
						// views.
						gi.imageUrl = article.thumbUrl;
						gi.title = article.sport;
						gi.link = article.link;
						gi.comment = article.title;
						sliders.add(gi);
						sliderArticle.add(article);
	    		    }
				} catch (JSONException e) {
					
				}
				
				try {	
					jArray = json.getJSONArray("feature");
					models.clear();
	    		    for(int i=0;i<jArray.length();i++){
					    JSONObject object = jArray.getJSONObject(i);
						Article article = Article.getArticleWithJSON(object);
						models.add(article);
	    		    }
				} catch (JSONException e) {
					
				}
			
				
				
			}
			// Runs after every fetch that is not dropped, failed ones included.
			initBannerView(v);
			loadBannerAd();
			// The slider's pages rebuilt, back to the first slide and the header text refreshed,
			// since the slider content may have changed.
			viewPager.setAdapter(viewPager.getAdapter());
			viewPager.setCurrentItem(0);
			onPageSelected(viewPager.getCurrentItem());
			// Ends the pull-to-refresh indicator, including after a null response.
			listView.onRefreshComplete();
			super.onPostExecute(null);
		}
	}

    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
    	
   v =      inflater.inflate(R.layout.skoda_fragment, container, false);	
        // Bind

    	   listView = (PullToRefreshListView) v.findViewById(R.id.list);
           
           // The slider header is inflated with no parent, so it is not part of the fragment
           // layout; it reaches the list through articlesAdapter.leaderView.
           leaderView =(RelativeLayout)inflater.inflate(R.layout.swipper_item, null);
           
           viewPager = (ViewPager) leaderView.findViewById(R.id.swipeView);
          
           pageIndicator = (CirclePageIndicator)leaderView.findViewById(R.id.pageIndicator);
           categorieTextView = (TextView) leaderView.findViewById(R.id.categoryTextView);
           headerTextView = (TextView) leaderView.findViewById(R.id.headerTextView);

           

           listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					// Each pull starts a new GetDataTask on the same URL.
					new GetDataTask().execute(URL);
				}
			});
           
    	   // The banner is looked up with the view; without a fetch its ad is loaded here too.
    	   initBannerView(v);
    	   // A null or empty models marks "not loaded", so the automatic fetch runs until one has
    	   // filled it. Later loads happen only on pull-to-refresh. All three lists are created
    	   // together, so checking models alone is enough.
    	   if (models == null || models.isEmpty()) {
    		   // The three lists are replaced before the task starts, and the adapters below are
    		   // built over these new lists. The task's onPostExecute is posted to the UI thread,
    		   // so it cannot run before this method returns and the adapters are set.
    		   models = new ArrayList<Article>();
    		   sliderArticle = new ArrayList<Article>();
    		   sliders = new ArrayList<GalleryItem>();
    		   new GetDataTask().execute(URL);
    	   } else
    		   loadBannerAd();
    
           

           // The slider adapter gets the shared sliders list and the listener that opens the
           // current slide's article.
           GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(v.getContext(), sliders);
           galleryAdapter.onClickListener = onClickListener;
           viewPager.setAdapter(galleryAdapter);
           pageIndicator.setViewPager(viewPager);
           
           ArticlesAdapter articlesAdapter = new ArticlesAdapter(v.getContext(), models);
           articlesAdapter.leaderView = leaderView;
           articlesAdapter.isDark = true;
           
           
         // Wraps the article adapter so the row images in THUMB_IDS are loaded through the
         // application's cache.
         ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(getActivity(), articlesAdapter,
         			((Application)getActivity().getApplication()).getCache(),
         			THUMB_IDS);
         

          
           listView.setAdapter(thumbAdapter);
           
           listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			public void onItemClick(AdapterView<?> parent, View v,
   					int position, long id) {
   				// Only clicks from this fragment's list open an article. SkodaFragment.this.v is
   				// used because the parameter v hides the field.
   				Article article = (Article)parent.getItemAtPosition(position);
   				
   				// On item click action
   				if (parent == listView)
   				{
   					Intent contentIntent = new Intent(SkodaFragment.this.v.getContext(), ArticleActivity.class);
   					contentIntent.putExtra("type", article.type);
   					contentIntent.putExtra("url", article.link);
   					contentIntent.putExtra("title", article.sport);			
   					getActivity().startActivity(contentIntent);
   				}
   			}
   		});
           
       	pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        	               
        	    @Override
        	    public void onPageScrolled(int position, float positionOffset,
        	            int positionOffsetPixels) {}
        	 
        	    @Override
        	    public void onPageScrollStateChanged(int state) {
        	        // While a slide is being dragged, the pager asks its parent views not to take
        	        // the touch events, so list scrolling does not take over a swipe. The idle and
        	        // settling states hand them back.
        	        switch (state) {
        	            case ViewPager.SCROLL_STATE_IDLE: {
        	                viewPager.requestDisallowInterceptTouchEvent(false);
        	                break;
        	            }
        	            case ViewPager.SCROLL_STATE_DRAGGING: {
        	                viewPager.requestDisallowInterceptTouchEvent(true);
        	                break;
        	            }
        	            case ViewPager.SCROLL_STATE_SETTLING: {
        	                viewPager.requestDisallowInterceptTouchEvent(false);
        	                break;
        	            }
        	        }
        	    }
        	 
        	    @Override
        	    public void onPageSelected(int position) {
        	        // With an empty slider both texts are cleared; otherwise position must be a
        	        // valid index into sliders.
        	        if (sliders.size() > 0) {
        	        	GalleryItem img = sliders.get(position);
        		        categorieTextView.setText(img.title);
        		        headerTextView.setText(img.comment);
        	        }
        	        else {
        	        	categorieTextView.setText("");
            	        headerTextView.setText("");
        	        }
        	    
        	    }
        	   
        	});
           
            // Sets the header text for the first slide when the view is created. On a first run
            // the lists are still empty, so the texts start blank.
            viewPager.setCurrentItem(0);
            onPageSelected(viewPager.getCurrentItem());
           
           
    	
           return v;
    
    }
    
    
    /**
     * Same logic as the pager listener's onPageSelected, called by the task after each fetch. For
     * example, position 0 with a loaded slider shows that slide's sport and article title.
     */
    public void onPageSelected(int position) {
        if (sliders.size() > 0) {
        	GalleryItem img = sliders.get(position);
	        categorieTextView.setText(img.title);
	        headerTextView.setText(img.comment);
        }
        else {
        	categorieTextView.setText("");
	        headerTextView.setText("");
        }
    
    }

}
