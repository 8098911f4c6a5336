/*
 * Shows a ranking list for one race, loaded from the URL passed in the launching intent. onCreate
 * binds a ResultAdapter to models, shows the loading panel and starts GetDataTask through
 * refreshAction. The task fetches the JSON in the background, walks to the first child's children
 * and rebuilds models as two blank rows followed by each entry named RANK_INDIVIDUEL.
 * onPostExecute then notifies the adapter and swaps the loading panel for the list. The title
 * extra sets the heading and the name extra the adapter title.
 */
package fr.elberex;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Result;
import fr.elberex.model.ResultAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassementActivity extends RootActivity {
	
    /**
     * Parse cursor shared with GetDataTask: it first holds the whole response, then is reassigned
     * to each nested object as the task descends.
     */
    JSONObject json ;
    ListView listView ;
    /**
     * Backing list of the adapter set in onCreate; GetDataTask clears and refills this same
     * instance, so the adapter keeps seeing it.
     */
    ArrayList<Result> models ;
    private WebView webView;
    
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.classement_activity);
    	((TextView) findViewById(R.id.titleView)).setText(getIntent().getStringExtra("title"));
    	
    	listView = (ListView)findViewById(R.id.listView);
		models = new ArrayList<Result>();
	    ResultAdapter adapter = new ResultAdapter(this, models);
	    adapter.title = getIntent().getStringExtra("name");
        listView.setAdapter(adapter);
        
    	// The list is filled off the main thread, behind the loading panel, as Actualiser does.
    	showLoad();
    	refreshAction();
    	
    	initBannerView(null);
        loadBannerAd();
        
        CyclismeMagActivity.tracker.trackPageView("/Resultats/classement/");
	}

	@Override
	public String stringFromAsset(String strName) {
		// Stays empty if the asset can't be opened or read, so callers get an empty string instead
		// of an exception.
		String txt = "";
		AssetManager am;
		InputStream is = null;
		try 
		{
			am = getApplication().getResources().getAssets();
			is = am.open(strName);
			txt = inputStreamAsString(is);
		} 
		catch (IOException ioe) 
		{
		}
		return txt;
    }
	
	@Override
    public String inputStreamAsString(InputStream stream) throws IOException
    {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		String line = null;
		StringBuilder sb = new StringBuilder();
		// Each line is appended with a trailing newline, so lines "a" and "b" come back as
		// "a\nb\n"; reading ends at end of stream or when ready() returns false.
		while (true) 
        {
			line = br.readLine();
			if(line==null)
				break;
            sb.append(line+"\n");
			if (!br.ready()) 
            {
                break;
            }
		}
        br.close();
		return sb.toString();
    }
	
    protected void showLoad() {
    	findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
    	findViewById(R.id.progress).setVisibility(View.VISIBLE);
	    ((TextView)findViewById(R.id.loading_message)).setText("Chargement des données...");
		listView.setVisibility(View.GONE);
	}
    
    protected void hideLoad(){
    	findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshAction() {
    	new GetDataTask().execute(getIntent().getStringExtra("url"));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_news, menu);
        return true;
    }
    
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.apropos)
			showDialog(DIALOG_APROPOS);
		if (item.getItemId() == R.id.refresh)
			showLoad();
		if (item.getItemId() == R.id.quit)
			showDialog(DIALOG_QUITTER);
		return super.onMenuItemSelected(featureId, item);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
	}
	   
    protected class GetDataTask extends AsyncTask<String, Void, Void> {
      	    @Override
    	    protected Void doInBackground(String...params) {
    	    	// A null response leaves models as it was and skips parsing; onPostExecute still
    	    	// runs and hides the loading panel.
    	    	json = ApiManager.callAPI(params[0], "");
    			if(json == null)
    	    		return null;
    			try {	
    	        	
    				// récuperation de la liste
    			    JSONArray array = json.getJSONArray("children");

    			    // récuperation de la liste
    			    json = array.getJSONObject(0);	    	
    			    array = json.getJSONArray("children");
    			    
    			    // Cleared only after both children levels were found, so a response missing
    			    // them keeps the previous rows.
    			    models.clear();
    			    
    			    // HEADER
    			    models.add(new Result());
    			    
    			    // With the header row above, positions 0 and 1 hold blank Result rows and
    			    // ranking rows start at 2.
    			    models.add(new Result());

    			    for (int i=0; i<array.length(); i++)
    			    {
    			        json = array.getJSONObject(i);
    			        // Entries with other names are skipped, so children named A,
    			        // RANK_INDIVIDUEL, RANK_INDIVIDUEL give 4 rows. A child without a name
    			        // string throws and ends the loop, keeping the rows added so far.
    			        if(json.getString("name").equals("RANK_INDIVIDUEL"))
    			        {
    				        Result aResult = Result.getResultWithJSON(json);
    				        models.add(aResult);
    			        }
    			    }
    	     	   
    			} 
    			catch (JSONException e) {
    			}
    			return null;
    		}

    	@Override
    	protected void onPostExecute(Void n) {
    		//Notify the loading more operation has finished
    		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    		// Reached whether or not the fetch or parse succeeded, so a failed load still reveals
    		// the list.
    		hideLoad();

    		super.onPostExecute(null);
    	}

    } 	
}
