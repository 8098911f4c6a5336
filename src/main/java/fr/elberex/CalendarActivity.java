/*
 * Lists competitions from a JSON feed named by the "url" extra and opens their results when one is
 * tapped. onCreate binds an adapter to the models list, shows the loading panel and starts
 * GetDataTask through refreshAction. The task rebuilds models in the background, and onPostExecute
 * notifies the adapter and hides the panel. A tapped entry with a link opens ClassementActivity,
 * or EtapesActivity when the link is a stage list.
 */
package fr.elberex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Calendar;
import fr.elberex.model.CalendarAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends RootActivity{

	
	/**
	 * Prefixes placed before the fixed host and the item's link: baseURL for results pages,
	 * baseURL2 for stage lists, which also get "&decrypt=1" appended.
	 */
	public static final String baseURL = "http://android-app.feedhost.example/crypt2.php?url=";
	public static final String baseURL2 = "http://android-app.feedhost.example/decrypt.php?url=";
	
	ListView listView;
	ArrayList<Calendar> models;
	/**
	 * Holds the response, then is reused as a cursor for each child while parsing.
	 */
	JSONObject json;
	
	private WebView webView;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.classement_activity);
				
		final TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(getIntent().getStringExtra("title"));
		
		listView = (ListView) findViewById(R.id.listView);
		models = new ArrayList<Calendar>();
		// The adapter is given the models list that GetDataTask clears and refills; onPostExecute
		// then calls notifyDataSetChanged.
		final CalendarAdapter adapter = new CalendarAdapter(this, models);
		adapter.title = getIntent().getStringExtra("name");
		listView.setAdapter(adapter);		
		
		// The list is filled off the main thread, behind the loading panel, as Actualiser does.
		this.showLoad();
		this.refreshAction();
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    			final Calendar competition = (Calendar) adapterView.getItemAtPosition(position);    			
				// Entries with a null or empty link ignore taps. A link containing
				// "/liste-etapes-" opens EtapesActivity with the stage-list prefix, "&decrypt=1"
				// and "classement" set to "1"; any other link opens ClassementActivity. Both get
				// the competition name as "title" and "name".
				if (competition.link != null  && competition.link.length() != 0) {
					Intent intent;
					if (!competition.link.contains("/liste-etapes-")) {
						intent = new Intent(getActivity(), ClassementActivity.class);
						intent.putExtra("url", baseURL + "http://iphone-app.feedhost.example"+competition.link);
					} else {
						intent = new Intent(getActivity(), EtapesActivity.class);
						intent.putExtra("url", baseURL2 + "http://iphone-app.feedhost.example"+competition.link + "&decrypt=1");
						intent.putExtra("classement", "1");						
					}

					intent.putExtra("title", competition.name);
	    			intent.putExtra("name", competition.name);
					
					getActivity().startActivity(intent);
				}
			}
		});
		
		this.initBannerView(null);
		this.loadBannerAd();
		CyclismeMagActivity.tracker.trackPageView("/Resultats/calendar/");

	}
	
	/**
	 * Returns this activity, which the click listener uses as the Context for its intents.
	 */
	Activity getActivity() {
		return this;
	}
	
	@Override
	public String stringFromAsset(final String path) {
		// Returns "" when the asset cannot be opened or read.
		String s = "";
		try {
			final InputStream is = getApplication().getResources().getAssets().open(path);
			s = inputStreamAsString(is);
		}

		catch (final IOException e) {

		}
		return s;
	}

	// Converts a given InputStream to String
	@Override
	public String inputStreamAsString(final InputStream stream) throws IOException {
		String line = "";
		final StringBuilder stringBuilder = new StringBuilder();
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		// Lines get a trailing "\n"; reading stops at end of stream or when ready() reports
		// nothing available without blocking.
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line + "\n");
			if (!bufferedReader.ready())
				break;
		}

		bufferedReader.close();
		return stringBuilder.toString();
	}
	
	// Loading ///////////////////////////////////////////////////////////////
	protected void showLoad() {
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.loading_message)).setText("Chargement des données...");
		// The list is hidden while loading, and hideLoad shows it again.
		this.listView.setVisibility(View.GONE);

	}

	protected void hideLoad() {
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void refreshAction() {
		// Fetches the address in the "url" extra each time, so every refresh reloads the same
		// feed.
		new GetDataTask().execute(getIntent().getStringExtra("url"));
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_news, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		if (item.getItemId() == R.id.apropos) this.showDialog(DIALOG_APROPOS);
		// Refresh only shows the loading panel here; no fetch is started in this method, and every
		// item is passed on to the superclass.
		if (item.getItemId() == R.id.refresh) this.showLoad();
		if (item.getItemId() == R.id.quit) this.showDialog(DIALOG_QUITTER);	

		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	protected class GetDataTask extends AsyncTask<String, Void, Void> {
    	
		@Override
		protected Void doInBackground(final String... params) {
			
			json = ApiManager.callAPI(params[0], "");			
			
			// A JSONException, such as a missing "children" key, ends parsing silently, and models
			// keeps whatever was added before it. A null response leaves models untouched.
			try{
				if (json != null) {		

					//Suppression de root
					json = json.getJSONArray("children").getJSONObject(0);
					

					int i = 0;
					// A blank Calendar is placed first, then only children whose "name" is
					// "COMPETITION" are added. For example, children COMPETITION, X, COMPETITION
					// give three models: the blank one and two competitions.
					final JSONArray array = json.getJSONArray("children");
					models.clear();
					models.add(new Calendar());
					
					
					while (i < array.length() ) {
						json = array.getJSONObject(i);

						if (json.getString("name").equals("COMPETITION")){
							final Calendar aCalendar = Calendar.getCalendarWithJSON(json);
							models.add(aCalendar);
						}
						
						i += 1;
					}    
				}
			}catch(JSONException e){
				
			}
			return null;
		}
		
		/**
		 * Runs on the main thread after parsing, whether or not data arrived, so the loading panel
		 * always disappears.
		 */
		@Override
		protected void onPostExecute(Void t)  {
	    	((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	    	hideLoad();
	    	
			super.onPostExecute(null);
		}
	}
	   
}
