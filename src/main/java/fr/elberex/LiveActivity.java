/*
 * Shows a live race from a JSON string passed in the intent. setUpView parses it into header
 * texts, a weather icon, a profile page in the web view, the ranking list, a flat list of group
 * positions and the comments. Four tab buttons, told apart by the integer tag set in onCreate,
 * switch between the expandable comments view, the ranking list and the web view. The activity is
 * itself the ExpandableListAdapter: group 0 holds positions, and group 1 holds all comments or
 * only key events, depending on the selected tab. GetDataTask refetches the data from url on
 * pull-to-refresh and then reruns setUpView on the UI thread.
 */
package fr.elberex;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshExpandableListView;
import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Article;
import fr.elberex.model.Position;
import fr.elberex.model.Result;
import fr.elberex.model.ResultAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends RootActivity implements ExpandableListAdapter {
	
	static CyclismeMagActivity mainActivity;
	
	String url;
	String liveData;
	/**
	 * Rows of the ranking list: index 0 is a blank Result, followed by one Result per ranking
	 * entry. The ResultAdapter built in onCreate wraps this same list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	ArrayList<Result> models;
	
	/**
	 * The COMMENTARY array from the last parse that reached it. It stays null until then, and
	 * getChildrenCount reports no comments while it is null.
	 */
	JSONArray comments;
	
	Article selectedArticle; 
	private PullToRefreshExpandableListView commentsListView;
	
	Button directButton;
	Button tempsFortsButton;
	Button classementButton;
	Button profilButton;
	
	WebView webView;
	
	/**
	 * The subset of comments whose EVENT is not empty, shown in group 1 while the key-events tab
	 * is selected.
	 */
	ArrayList<JSONObject> tempsFortsArray;
	
	/**
	 * Flattened group rows: each group adds one entry with title set and name null, then one entry
	 * per line of its DETAIL with name set. For example, DETAIL "A\nB" under TITRE "X" and ECART
	 * "+1:00" gives three entries: title "X +1:00", then name A, then name B.
	 */
	ArrayList<Position> positions;
	
	private ListView listView; 
	
	
	/**
	 * Does nothing while liveData is null. Any JSONException abandons the remaining parsing but
	 * keeps what was already filled. If GROUPS is missing, the header, models and comments are
	 * updated while positions is left empty, since it is cleared before GROUPS is read. The
	 * key-event list is then rebuilt from whatever comments holds, which may come from an earlier
	 * call.
	 */
	protected void setUpView() {
		if (liveData != null) {
			try {
				JSONObject result = new JSONObject(liveData);
				result = result.getJSONObject("SPORTS.COM");
				result = result.getJSONObject("LIVE");
				result = result.getJSONObject("RACE");
				
				//GET LIVE DATA
				Article live = new Article();
				live.sport = result.getString("NAME");
				live.title = result.getString("PLACE");
				live.thumbUrl = result.getString("PROFIL");
				live.abstrac = "";
				live.type = "live";
				
				//Setup title view
				TextView titleTextView = (TextView)findViewById(R.id.titleView);
				titleTextView.setText(live.sport);
				
				TextView etapeTextView = (TextView)findViewById(R.id.etapeTextView);
				etapeTextView.setText(live.sport);
				
				TextView nameEtapeTextView = (TextView)findViewById(R.id.nameEtapeTextView);
				nameEtapeTextView.setText(live.title);
				
				TextView totalTextView = (TextView)findViewById(R.id.totalTextView);
				totalTextView.setText(result.getString("LENGHT_TOTAL"));
				
				TextView distanceTextView = (TextView)findViewById(R.id.distanceTextView);
				distanceTextView.setText(result.getString("LENGHT_COVERED"));
				
				String meteo = result.getString("WEATHER");
				ImageView meteoView = (ImageView)findViewById(R.id.meteoImageView);
				// The PROFIL value is loaded into the web view shown by the fourth tab, so webView
				// must be found before this method first runs.
				webView.loadUrl(live.thumbUrl);
				
				// Only the values "1" to "5" pick an icon; any other value leaves the image the
				// view already had.
				if ("1".equals(meteo))
					meteoView.setImageResource(R.drawable.meteo_1);
				else if ("2".equals(meteo))
					meteoView.setImageResource(R.drawable.meteo_2);
				else if ("3".equals(meteo))
					meteoView.setImageResource(R.drawable.meteo_3);
				else if ("4".equals(meteo))
					meteoView.setImageResource(R.drawable.meteo_4);
				else if ("5".equals(meteo))
					meteoView.setImageResource(R.drawable.meteo_5);

				
				JSONObject rankings = result.getJSONObject("RANKING_INDIVIDUEL");
				JSONArray ranking = rankings.getJSONArray("RANK_INDIVIDUEL");
				
				// models is cleared only after the ranking objects were read, so a payload that
				// fails earlier keeps the previous ranking.
				models.clear();
				
				Result rankResult = new Result();
	        	models.add(rankResult);
	        	
				for (int i = 0; i < ranking.length(); i++) {
		        	JSONObject rankObject = ranking.getJSONObject(i);
		        	rankResult = Result.getResultWithLiveJSON(rankObject);
		        	models.add(rankResult);
				}
				
				rankings = result.getJSONObject("COMMENTS");
				comments = rankings.getJSONArray("COMMENTARY");
				
				positions.clear();
				
				//GET GROUP DATA
				rankings = result.getJSONObject("GROUPS");
				ranking = rankings.getJSONArray("GROUP");
				for (int i = 0; i < ranking.length(); i++) {
		        	JSONObject rankObject = ranking.getJSONObject(i);
		        	rankResult = Result.getResultWithLiveJSON(rankObject);
		        	
		        	Position position = new Position();
		        	position.title = rankObject.getString("TITRE")+ " "+ rankObject.getString("ECART");
		        	positions.add(position);
		        
		        	// DETAIL holds one name per line, and each line becomes its own child row.
		        	String details[] = rankObject.getString("DETAIL").split("\n");
		        	for (int y = 0; y < details.length; y++) {
		        		Position namePosition = new Position();
		        		namePosition.name = details[y];
		        		positions.add(namePosition);
		        	}
				}
			} catch (JSONException e) {
			}
			
			tempsFortsArray.clear();
			if (comments != null) {
				for (int i = 0; i < comments.length(); i++) {
					try {
						JSONObject comment = comments.getJSONObject(i);
						String event = comment.getString("EVENT");
			        	if (event.length() > 0)
			        		tempsFortsArray.add(comment);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_view);
        
        // The lists, and the views setUpView writes to, are set up before it is called, because it
        // clears models, positions and tempsFortsArray and loads into webView.
        listView = (ListView)findViewById(R.id.listView);
        commentsListView = (PullToRefreshExpandableListView)findViewById(R.id.commentsListView);
   
        webView = (WebView)findViewById(R.id.webView);
        
        models = new ArrayList<Result>();
        tempsFortsArray = new ArrayList<JSONObject>();
        
        positions = new ArrayList<Position>();
        
        Intent intent = getIntent();
        // When the liveData extra is absent, getString yields null and setUpView leaves every list
        // empty.
        url = intent.getExtras().getString("url");
        liveData = intent.getExtras().getString("liveData");
		
        setUpView();
        
        directButton = (Button)findViewById(R.id.directButton);
        // Tags 0 to 3 are the tab indexes that selectButton switches on.
        directButton.setTag(0);
        
        tempsFortsButton = (Button)findViewById(R.id.tempsFortsButton);
        tempsFortsButton.setTag(1);
        
        classementButton = (Button)findViewById(R.id.classementButton);
        classementButton.setTag(2);
        
        profilButton = (Button)findViewById(R.id.profilButton);
        profilButton.setTag(3);
        
        directButton.setSelected(true);
        
        View.OnClickListener clicklistener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	selectButton((Button)v);
	        }
        };
        
        directButton.setOnClickListener(clicklistener);
        tempsFortsButton.setOnClickListener(clicklistener);
        classementButton.setOnClickListener(clicklistener);
        profilButton.setOnClickListener(clicklistener);
        
        
        ResultAdapter adapter = new ResultAdapter(this, models);
        adapter.noTitle = true;
        
        commentsListView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			public void onRefresh() {
				new GetDataTask().execute(url);		
			}

		}); 

		listView.setAdapter(adapter);
		// Only the comments group is expanded at first; the positions group starts collapsed.
		commentsListView.setAdapter(this);
		commentsListView.expandGroup(1);
		
		commentsListView.onRefreshComplete();
    
		
		// With null params the task fetches nothing and only waits one second. After that,
		// onPostExecute parses the same liveData again and refreshes the lists.
		new GetDataTask().execute((String[]) null);		
		initBannerView(null);
		loadBannerAd();
		
		// TRACK
		CyclismeMagActivity.tracker.trackPageView("/Live/");
		
    }
    
     /**
      * A tap on the tab already selected changes nothing. Otherwise the selection moves to the
      * tapped button before the adapter is set again, so getChildrenCount and getChildView already
      * see the new tab. The two comment tabs differ only through that selection state.
      */
     public void selectButton(Button aButton) {
    	if (!aButton.isSelected()) {
    		directButton.setSelected(false);
    		tempsFortsButton.setSelected(false);
    		classementButton.setSelected(false);
    		profilButton.setSelected(false);
    		aButton.setSelected(true);
    		int tabIndex = ((Integer)aButton.getTag()).intValue();
    		switch (tabIndex) {
    			case 0:
    				commentsListView.setVisibility(View.VISIBLE);
    				listView.setVisibility(View.GONE);
    				webView.setVisibility(View.GONE);
    				// Setting the adapter again makes the list reread the counts, because this
    				// adapter keeps no data-set observers to notify.
    				commentsListView.setAdapter(this);
    				commentsListView.expandGroup(1);
    						
    				commentsListView.onRefreshComplete();
    				break;
    			case 1:
    				commentsListView.setVisibility(View.VISIBLE);
    				listView.setVisibility(View.GONE);
    				webView.setVisibility(View.GONE);
    				commentsListView.setAdapter(this);
    				commentsListView.expandGroup(1);
    				
    				commentsListView.onRefreshComplete();
    				break;
    			case 2:
    				commentsListView.setVisibility(View.GONE);
    				listView.setVisibility(View.VISIBLE);
    				webView.setVisibility(View.GONE);
    				break;
    			case 3:
    				commentsListView.setVisibility(View.GONE);
    				listView.setVisibility(View.GONE);
    				webView.setVisibility(View.VISIBLE);
    				break;
    		}
    	}
	}
    
    /**
     * doInBackground writes liveData off the UI thread, and onPostExecute, which runs on the UI
     * thread, parses it and updates the views.
     */
    protected class GetDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			
			if (params == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			} else {
				// The fetched text replaces liveData as it is; setUpView then keeps earlier
				// results for whatever it cannot read from it.
				liveData = ApiManager.callData(params[0],"");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void t) {
			setUpView();
			commentsListView.onRefreshComplete();
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			super.onPostExecute(null);
		}
	}
	
	/**********************************************************************************************/
	/*																							   */
	/*														Expandable ListView Adapter			   */
	/*																							   */
	/**********************************************************************************************/
    
    @Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = LayoutInflater.from(this);
		View row = null;
		switch (groupPosition) {
			case 0:
				row = inflater.inflate(R.layout.position_item, null);
				Position position = positions.get(childPosition);
				
				row.findViewById(R.id.bgView);
				// An entry with a title is a group heading on a grey background. The others are
				// names whose background alternates by position, light grey on even indexes and
				// white on odd ones, so entry 1 is white and entry 2 light grey.
				if (position.title != null) {
					TextView positionTextView = (TextView)row.findViewById(R.id.groupTextView);
					positionTextView.setText(position.title);
					
					row.setBackgroundColor(0xffc0c0c0);
                }
                else {
                	TextView noTextView = (TextView)row.findViewById(R.id.positionTextView);
                	noTextView.setText(position.name);
                	switch (childPosition % 2) {
                		case 0: 
                			row.setBackgroundColor(0xffe9e9e9);
                			break;
                		case 1: 
                			row.setBackgroundColor(Color.WHITE);
                			break;
                	}
                }
                
				break;
			case 1:
				row = inflater.inflate(R.layout.comment_item, null);
				
				JSONObject comment;
				try {
					// The source list follows the same tab test as getChildrenCount, so
					// childPosition stays within the list the count came from.
					if (tempsFortsButton.isSelected())
						comment = tempsFortsArray.get(childPosition);
					else
						comment = comments.getJSONObject(childPosition);
					
					TextView hourTextView = (TextView)row.findViewById(R.id.dateTextView);
					hourTextView.setText(comment.getString("HOUR"));
					
					TextView commentTextView = (TextView)row.findViewById(R.id.commentTextView);
					commentTextView.setText(comment.getString("COMMENT"));
					
				} catch (JSONException e) {
					// The row is still shown, with what it could read.
					e.printStackTrace();
				}
				
				break;
		}
		
		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 0 counts position entries. Group 1 counts key events or all comments depending on
		// the tab, and gives 0 while comments is null. Any other group gives 0.
		int numofChildren = 0;
		 switch (groupPosition) {
	         case 0:
	        	 numofChildren = positions.size();
	        	 break;
	         case 1:
	        	 if (comments != null) {
	        		if (tempsFortsButton.isSelected())
	        			 numofChildren = tempsFortsArray.size();
	        		 else
	        			 numofChildren = comments.length();
	        		 break;
	        	 }
	         
		 }
		return numofChildren;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Child and group ids are all 0, which is allowed because hasStableIds returns false.
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// There are two groups, 0 for positions and 1 for comments, matching the cases in
		// getGroupView, getChildView and getChildrenCount.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View row = inflater.inflate(R.layout.live_header, null);
		TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView); 
		
		 switch (groupPosition) {
	         case 0:
	        	 titleTextView.setText("Position");
	        	 break;
	         case 1:
	        	 titleTextView.setText("Commentaires rédaction");
	        	 break;
	         }
         
		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {}

	@Override
	public void onGroupExpanded(int groupPosition) {}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
	
}
