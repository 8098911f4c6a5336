/*
 * Results menu screen: builds a fixed list of seven entries, each a title and a link, shows them
 * through a MenuAdapter in results mode, and opens a detail screen for the tapped entry. Position
 * 0 opens EtapesActivity, positions 1 to 5 open ClassementActivity, and position 6 opens
 * TDFCarteActivity. Each screen receives the entry's link as url, the incoming title extra as
 * title and the entry's title as name. The activity also loads the banner, records a page view,
 * and overrides the asset readers to use the application's resources.
 */
package fr.elberex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.elberex.model.Article;
import fr.elberex.model.MenuAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TDFActivity extends RootActivity  {

	public static final String baseURL = "http://android-app.sports.fr/crypt2.php?url=";
	public static final String baseURL2 = "http://android-app.sports.fr/crypt.php?url=";
	
	ListView listView;
	
	ArrayList<Article> models;
	TextView title;

	/**
	 * Returns the activity itself, so the click listener below can reach it with the same call a
	 * fragment would use.
	 */
	Activity getActivity() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which here follows
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultats_fragment);
		
		
		listView = (ListView) findViewById(R.id.list);
		title = (TextView)findViewById(R.id.titleView);
		// The screen title is the caller's "title" extra, which is also passed on to every detail
		// screen.
		title.setText(getIntent().getStringExtra("title"));
		
		// The click handler switches on position, so the order of these entries decides which
		// screen each one opens. Adding or moving an entry needs a matching switch case.
		models = new ArrayList<Article>();
		Article etapes = new Article();
		etapes.title = "Etapes";
		etapes.link ="http://android-app.sports.fr/crypt.php?url=http://iphone-app.sports.fr/cyclisme/liste-etapes-tour-de-france.xml"; 
		models.add(etapes);
		Article classementGeneral = new Article();
		classementGeneral.title = "Classement Général";
		classementGeneral.link = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr/cyclisme/resultats/cyclisme_result_tourdefrance_cg.xml";
		models.add(classementGeneral);
		Article montagne = new Article();
		montagne.title = "Classement de la Montagne";
		montagne.link = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr/cyclisme/resultats/cyclisme_result_tourdefrance_montagne.xml";
		models.add(montagne);
		Article points = new Article();
		points.title = "Classement par Points";
		points.link = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr/cyclisme/resultats/cyclisme_result_tourdefrance_sprint.xml";
		models.add(points);
		Article equipes = new Article();
		equipes.title = "Classement Equipes";
		equipes.link = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr/cyclisme/resultats/cyclisme_result_tourdefrance_equipe.xml";
		models.add(equipes);
		Article jeunes = new Article();
		jeunes.title = "Classement Jeunes";
		jeunes.link = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr//cyclisme/resultats/cyclisme_result_tourdefrance_jeune.xml";
		
		models.add(jeunes);
		Article carte = new Article();	
		carte.title = "Carte";	
		carte.link = "http://www.sports.fr/includes/cyclisme/tour-de-france/carte-generique.jpg";
		models.add(carte);
		
		MenuAdapter adapter = new MenuAdapter(this, models);
		adapter.isResults=true;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Article item = (Article)parent.getItemAtPosition(position);
				
				Intent contentIntent;
				
				// Cases 1 to 5 differ only in the entry they read; a position with no case opens
				// nothing.
				switch(position) {
				
				case 0 :contentIntent = new Intent(getActivity(), EtapesActivity.class);
						contentIntent.putExtra("url", item.link);
						contentIntent.putExtra("title", getIntent().getStringExtra("title"));
						contentIntent.putExtra("name", item.title);
						getActivity().startActivity(contentIntent);
						break;
				
				case 1 :contentIntent = new Intent(getActivity(), ClassementActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				break;
				
				case 2 :contentIntent = new Intent(getActivity(), ClassementActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				
				break;
				
				case 3 :contentIntent = new Intent(getActivity(), ClassementActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				
				break;
				case 4 :contentIntent = new Intent(getActivity(), ClassementActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				
			
				break;
				case 5 :contentIntent = new Intent(getActivity(), ClassementActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				
				
				break;
				case 6 :contentIntent = new Intent(getActivity(), TDFCarteActivity.class);
				contentIntent.putExtra("url", item.link);
				contentIntent.putExtra("title", getIntent().getStringExtra("title"));
				contentIntent.putExtra("name", item.title);
				getActivity().startActivity(contentIntent);
				
				break;
				
				
				}

			}
		});
		// The banner is looked up in the resultats_fragment layout set above, then loaded.
		initBannerView(null);
		loadBannerAd();
		
		// One page view is recorded each time the activity is created, including after recreation.
		CyclismeMagActivity.tracker.trackPageView("/Resultats/TDFHome/");
	}

	/**
	 * Unlike the parent's version, this reads assets through the application's resources, so it
	 * does not depend on CONTEXT. An IOException is dropped silently and "" is returned.
	 */
	public String stringFromAsset(String path)	{
		String json = "" ;
		try {
			InputStream open = getApplication().getResources().getAssets().open(path);
			json = inputStreamAsString(open);
		}
		catch (IOException e) {
		}
		return json;
	}

	/**
	 * The loop also ends as soon as ready() reports no input available without blocking, so it
	 * returns what was readable at that moment rather than waiting for the end of the stream. For
	 * a fully buffered "a\nb", it reads "a", sees more, reads "b", then stops with "a\nb\n".
	 */
	public String inputStreamAsString(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line+"\n");
			if (br.ready() == false)
				break;
		}
		br.close();
		return sb.toString();
	}

	private WebView webView;



	/**
	 * showLoad and hideLoad switch between the loading panel and the web view. clearView blanks
	 * the page before it is hidden, so old content is not seen when the view comes back.
	 */
	protected void showLoad() {
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.loading_message)).setText("Chargement des données...");
		webView.clearView();
		webView.setVisibility(View.GONE);

	}
	protected void hideLoad() {
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

}
