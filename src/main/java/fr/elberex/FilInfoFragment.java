/*
 * Shows the news-brief feed in a pull-to-refresh list with thumbnails, fetched from a fixed URL on
 * the first onCreateView and on each pull. GetDataTask stores the downloaded JSON in the
 * fragment's json field in the background. onPostExecute reads that field back on the main thread
 * and rebuilds models from its "list_elements" array. Tapping a row opens ArticleActivity as a
 * brief for that article's link.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilInfoFragment extends BaseFragment {
	
	View v ;
    private PullToRefreshListView listView;
    
	static final String URL = "http://www.cyclisme-mag.com/includes/iphone/fil_info/fil_info.json";
	
	private ArrayList<Article> models;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
	    v = inflater.inflate(R.layout.fil_info_fragment, container, false);

		// Set a listener to be invoked when the list should be refreshed.
		listView = ((PullToRefreshListView) v.findViewById(R.id.list));
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				new GetDataTask().execute(URL);
			}
		});		
		// Only the first view creation of this instance fetches; later rebuilds reuse models.
		if(models == null)
		{
			models = new ArrayList<Article>();
			new GetDataTask().execute(URL);
		}
		ArticlesAdapter articlesAdapter = new ArticlesAdapter(v.getContext(), models);
		
		// Art sobre les brèves
		articlesAdapter.isBreves = true;
		
		// The cache comes from the app's Application subclass, and images go into the views listed
		// in THUMB_IDS.
		ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(getActivity(), articlesAdapter, ((Application)getActivity().getApplication()).getCache(), THUMB_IDS);
		listView.setAdapter(thumbAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Article article = (Article)parent.getItemAtPosition(position);
				Intent intent = new Intent(v.getContext(), ArticleActivity.class);
				// Every row here is opened with the fixed type breve, whatever the article's own
				// type.
				intent.putExtra("type", "breve");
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
    JSONObject json ;
	
	/**
	 * Returns nothing; the result passes from doInBackground to onPostExecute through the shared
	 * json field, which onPostExecute reads only after doInBackground has written it.
	 */
	protected class GetDataTask extends AsyncTask<String, Void, Void> {
		  	    @Override
		  	    protected Void doInBackground(String... params) {
		  	    	// récuperation du block json
		  			json = ApiManager.callAPI(params[0], "");
		  			return null;
		  		}

		  	@Override
		  	protected void onPostExecute(Void n) {  		
		  	    try {	
					// A failed fetch still ends the refresh.
					if(json == null) {
						listView.onRefreshComplete();
				    	return;
					}

			    	// récuperation de la liste
				    JSONArray array = json.getJSONArray("list_elements");

			    	// Cleared after list_elements was found, so a response without it keeps the
			    	// old briefs. A failing element ends the loop with the briefs read before it.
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
				
		  		//Notify the loading more operation has finished
		  		listView.onRefreshComplete();
		  		super.onPostExecute(null);
		  	}
		  
   } 	
					
	private static final int[] THUMB_IDS = { 
		R.id.ThumbImage,
    };	
}
