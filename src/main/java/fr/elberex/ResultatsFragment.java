/*
 * Builds a fixed three-entry results menu in a list and opens a detail screen for the tapped
 * entry. onCreateView inflates the layout and fills the list with Article entries whose links all
 * start with baseURL. It hands them to a MenuAdapter flagged as results and attaches a click
 * listener. The listener picks the screen by list position, so the order entries are added decides
 * where each one leads.
 */
package fr.elberex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.elberex.model.Article;
import fr.elberex.model.MenuAdapter;

import java.util.ArrayList;

public class ResultatsFragment extends BaseFragment {
	
	private ListView listView;
	private ArrayList<Article> models;
	 static final String URL="http://www.news-portal.example/includes/iphone/frontpage/frontpage_1520.json";
	 /**
	  * Each entry's link is a feed address appended to this prefix, after its url= query
	  * parameter.
	  */
	 public static final String baseURL = "http://android-app.newsfeed.example/crypt2.php?url=" ;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 final View v = inflater.inflate(R.layout.resultats_fragment, container, false);

		 // Holds the list so the adapter and click listener can be attached below.
		 this.listView = (ListView) v.findViewById(R.id.list);

         models = new ArrayList<Article>();

         Article article = new Article();
         article.title = "Tour de France";
         article.link=baseURL+"http://iphone-app.newsfeed.example/cyclisme/liste-etapes-tour-de-france.xml";
         models.add(article);

         // Adding the entry before setting its fields still works, because the list stores the
         // same object that is filled in next.
         article = new Article();
         models.add(article);
         article.title = "Calendrier Coupe de France";
         article.link=baseURL+"http://iphone-app.newsfeed.example/cyclisme/cyclisme_coupedefrance_calendar.xml";
         
         article = new Article();
         models.add(article);
         article.title = "Calendrier World Tour";
         article.link=baseURL+"http://iphone-app.newsfeed.example/cyclisme/cyclisme_protour_calendar.xml";

         MenuAdapter adapter = new MenuAdapter(v.getContext(), models);
         adapter.isResults=true;
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Article article = (Article) parent.getItemAtPosition(position);
                 // Position 0 is the Tour de France entry and positions 1 and 2 are the two
                 // calendars. Any other position starts nothing.
                 switch (position){
                     case 0:
                         Intent intent = new Intent(getActivity(), TDFActivity.class);
                         intent.putExtra("url", article.link);
                         intent.putExtra("title", article.title);
                         getActivity().startActivity(intent);
                         break;
                     case 1:
                     case 2:                        
                         intent = new Intent(getActivity(), CalendarActivity.class);
                         intent.putExtra("url", article.link);
                         intent.putExtra("title", article.title);
                         // Only the calendar screen gets this fixed season name alongside the url
                         // and title.
                         intent.putExtra("name", "Saison 2012");
                         getActivity().startActivity(intent);
                         break;
                 }
             }
         });    
		
		 // Sets up the banner from the inflated view, then requests its ad, before the view is
		 // returned.
		 initBannerView(v);
		 loadBannerAd();		
		 return v;
	}
}
