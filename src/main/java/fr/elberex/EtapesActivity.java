/*
 * Shows the stage list of a race and opens a stage's ranking on tap. onCreate reads the title,
 * name and classement extras, binds an EtapeAdapter to models, shows the loading panel and starts
 * GetDataTask on the url extra. The task fetches the JSON in the background, descends SPORTS.COM,
 * ETAPES, ETAPE and rebuilds models as a blank header row plus one Etape per element.
 * onPostExecute notifies the adapter and hides the panel. A tap on a stage with a non-empty
 * xmlResult starts ClassementActivity with that value appended to baseURL.
 */
package fr.elberex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Etape;
import fr.elberex.model.EtapeAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtapesActivity extends RootActivity {
	
    JSONObject json ;
    ListView listView ;
    ArrayList<Etape> models ;
    /**
     * Set once in onCreate from the classement extra and read by GetDataTask to decide on the
     * extra blank row.
     */
    boolean isClassement;
    
    private WebView webView;

    public final static String baseURL = "http://android-app.sports.fr/crypt2.php?url=";
    public final static String baseURL2 = "http://android-app.sports.fr/crypt.php?url=";

    
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.classement_activity);
        
    	((TextView) findViewById(R.id.titleView)).setText(getIntent().getStringExtra("title"));
    	
    	listView = (ListView)findViewById(R.id.listView);
		models = new ArrayList<Etape>();
	    EtapeAdapter adapter = new EtapeAdapter(this, models);
	    
	    adapter.title = getIntent().getStringExtra("name");
	    
	    // Only the exact string "1" turns classement mode on; a missing extra compares false and
	    // leaves it off.
	    if("1".equals(getIntent().getStringExtra("classement")))
	    {
	    	adapter.isClassement = true;
	    	isClassement = true;
	    }
	    else
	    {
	    	adapter.isClassement = false;
	    	isClassement = false;
	    }

	    listView.setAdapter(adapter);
        
    	// The list is filled off the main thread, behind the loading panel, as Actualiser does.
    	showLoad();
    	refreshAction();
    	
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> aListView, View view,	int position, long viewId) 
            {
			    Etape etape = (Etape)aListView.getItemAtPosition(position);
                // A null or empty xmlResult makes the tap do nothing.
                if(etape.xmlResult != null && etape.xmlResult.length() != 0)
                {
				    Intent intent = new Intent(getActivity(), ClassementActivity.class);
				    // The stage name serves as both the screen title and the adapter title in
				    // ClassementActivity.
				    intent.putExtra("url", baseURL+etape.xmlResult);
				    intent.putExtra("title", etape.name);
				    intent.putExtra("name", etape.name);
                    
                    getActivity().startActivity(intent);
                }
			}
		});
	}
    /**
     * Returns this activity; the click listener uses it as the context for the new intent and to
     * start it.
     */
    Activity getActivity()
    {
        return this;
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
		while (true) 
        {
			line = br.readLine();
			if(line==null)
				break;
            // Every line gets a trailing newline, and reading ends at end of stream or when
            // ready() returns false.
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
    	// Starts a new task on each call; a task instance can only be executed once.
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
    	    	// A null response leaves models as it was; onPostExecute still hides the loading
    	    	// panel.
    	    	json = ApiManager.callAPI(params[0], "");
    			if(json == null)
    	    		return null;
    			try {	
    	        	
    				// Uniquement l'objet SPORTS.COM
    			    json = json.getJSONObject("SPORTS.COM");
    				// Uniquement l'objet ETAPES
    			    json = json.getJSONObject("ETAPES");    			    
    				// récuperation de la liste
    			    JSONArray array = json.getJSONArray("ETAPE");

    			    // Reached only after all three nested keys resolved, so a response missing any
    			    // of them keeps the previous rows.
    			    models.clear();

    			    // HEADER
    			    models.add(new Etape());
    			    // An element that fails to parse throws out of the loop, keeping the rows
    			    // added so far and skipping the classement blank row below.
    			    for (int i=0; i<array.length(); i++)
    			    {
    			        json = array.getJSONObject(i);
    			        Etape etape = Etape.getEtapeWithJSON(json);        
    				    models.add(etape);
    			    }
    			    // In classement mode a blank row follows the first stage. With 3 stages the
    			    // list reads header, stage 1, blank, stage 2, stage 3. An empty ETAPE array
    			    // leaves the header alone.
    			    if(isClassement && models.size() > 1)
    			    	models.add(2, new Etape());
    	     	   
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
