/*
 * Shows the front-page feature articles in a pull-to-refresh list with thumbnails. The JSON is
 * fetched from a fixed URL when the fragment first builds its view and again on each pull.
 * GetDataTask downloads it in the background, then on the main thread refills sliders from the
 * "slider" array and models from "feature". models backs the list through an ArticlesAdapter in
 * media mode wrapped in a ThumbnailAdapter, and tapping a row opens ArticleActivity for that
 * article.
 */
package fr.elberex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.markupartist.android.widget.PullToRefreshListView;
import com.taldalia.android.Application;
import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Article;
import fr.elberex.model.ArticlesAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnImageFragment extends BaseFragment {
	
	View v ;
    private LinkedList<String> mListItems;
    private PullToRefreshListView listView;
    
	static final String URL = "http://www.cyclisme-mag.com/includes/iphone/frontpage/frontpage_1521.json";
	
	private ArrayList<Article> models;
	private ArrayList<Article> sliders;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
	    v = inflater.inflate(R.layout.en_images_fragment, container, false);

		// Set a listener to be invoked when the list should be refreshed.
		listView = ((PullToRefreshListView) v.findViewById(R.id.list));
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				// Do work to refresh the list here.
				GetDataTask aTask = new GetDataTask();
				aTask.execute(URL);
			}
		});		
		// models is null only on the first onCreateView of this instance, so later view rebuilds
		// reuse the loaded articles without a new fetch.
		if(models == null)
		{
			models = new ArrayList<Article>();
			sliders = new ArrayList<Article>();
			GetDataTask aTask = new GetDataTask();
			aTask.execute(URL);
		}
		ArticlesAdapter articlesAdapter = new ArticlesAdapter(v.getContext(), models);
		
		// Art sobre les images
		articlesAdapter.isMedias = true;
		
		// Image views whose ids are in THUMB_IDS are filled through the application's cache.
		ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(getActivity(), articlesAdapter, ((Application)getActivity().getApplication()).getCache(), THUMB_IDS);
		listView.setAdapter(thumbAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Article article = (Article)parent.getItemAtPosition(position);
				Intent intent = new Intent(v.getContext(), ArticleActivity.class);
				// The intent carries the article type, its link as url and its sport as the screen
				// title.
				intent.putExtra("type", article.type);
				intent.putExtra("url", article.link);
				intent.putExtra("title", article.sport);
				getActivity().startActivity(intent);
			}
			
		});
		
    	initBannerView(v);
	    loadBannerAd();
	    
		
		return v;
	}
	

	// fait tourner la tache de recupération des données
	protected class GetDataTask extends AsyncTask<String, Void, JSONObject> {
		  	    @Override
		  	    protected JSONObject doInBackground(String... params) {
		  	    	// récuperation du block json
		  	    	return ApiManager.callAPI(params[0], "");
		  		}

		  	// The lists behind the shown list are refilled here, on the main thread.
		  	@Override
		  	protected void onPostExecute(JSONObject json) {
		  			// A null response leaves both lists untouched and only ends the refresh.
		  			if(json != null)
		  			{    	
			  			// récuperation du slider
		  				try {    	
			  				// The two arrays are parsed in separate try blocks, so a missing
			  				// slider array does not stop the feature list from loading.
			  				JSONArray array = json.getJSONArray("slider");

			  				sliders.clear();

			  				for (int i=0; i<array.length(); i++)
			  				{
			  					JSONObject object = array.getJSONObject(i);
			  					Article anArticle = Article.getArticleWithJSON(object);
			  					sliders.add(anArticle);
			  				}
		  				}
		  				catch (JSONException e) {		  			    
		  				}
		    	        	
			    		// récuperation de la liste
		  				try {    	
		  				
		  					JSONArray array = json.getJSONArray("feature");

		  					// Cleared only after the array was found, so a response without it
		  					// keeps the old items. An element that fails to parse stops the loop,
		  					// keeping the items read before it.
		  					models.clear();

		  					for (int i=0; i<array.length(); i++)
		  					{
		  						JSONObject object = array.getJSONObject(i);
		  						Article anArticle = Article.getArticleWithJSON(object);
		  						models.add(anArticle);
		  					}
		  				} 
		  				catch (JSONException e) {
		  				}
		  			}
		  		//Notify the loading more operation has finished
		  		listView.onRefreshComplete();
		  		super.onPostExecute(null);
		  	}
		  
    } 	


	private static final int[] THUMB_IDS = { 
		R.id.ThumbImage,
    };	
}
