/*
 * Drives the results screens from the app's start, as Robolectric runs them against the pages
 * FeedServer serves, and asserts their rows, the intents their taps start and the pages they
 * report to CyclismeMagActivity.tracker. Helpers chain the navigation: results() shows the results
 * tab, tourDeFrance() opens its first row, and open() taps a row and builds the screen it started
 * through next(), then lays it out. Rows are read with row(), which collects the visible texts of
 * one laid-out child of R.id.listView. Refresh checks count FeedServer requests for a screen's URL
 * before and after the refresh menu item.
 */
package fr.elberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.elberex.model.Article;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.FeedServer;

/** [Results screens]: Résultats, Tour de France, Étapes, Classement, Calendrier, Carte, Live. */
public class ResultsScreensTest extends AppTestCase {

	private static final String SPORTS = "http://android-app.sports.fr/crypt2.php?url=http://iphone-app.sports.fr/cyclisme/";

	/**
	 * Switches to the results tab and lays it out; the tests read its rows right after, with no
	 * waitFor.
	 */
	private static ListView results(CyclismeMagActivity activity) {
		ListView list = (ListView) tab(activity, R.id.ButtonResults).findViewById(R.id.list);
		layout(activity);
		return list;
	}

	private static TDFActivity tourDeFrance() {
		// Each call begins from a new CyclismeMagActivity, so the TDF screen it returns has its
		// own navigation history.
		CyclismeMagActivity activity = start();
		results(activity).performItemClick(null, 0, 0);
		return next(activity, TDFActivity.class);
	}

	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		// TDFActivity's menu uses R.id.list while the other results screens use R.id.listView.
		ListView list = (ListView) from.findViewById(from instanceof TDFActivity ? R.id.list : R.id.listView);
		list.performItemClick(null, row, 0);
		T next = next(from, screen);
		layout(next);
		return next;
	}

	private static List<String> row(Activity screen, int row) {
		// The index is a child view index, so it only reaches rows that fit on the 640 px window
		// laid out by layout().
		return texts(((ListView) screen.findViewById(R.id.listView)).getChildAt(row));
	}

	@Test
	public void resultatsTabOpensTheTourDeFranceAndTheTwoCalendars() {
		CyclismeMagActivity activity = start();
		ListView list = results(activity);
		// The tab lists exactly three entries in this order.
		assertEquals(List.of("Tour de France", "Calendrier Coupe de France", "Calendrier World Tour"), texts(list));
		list.performItemClick(null, 0, 0);
		Intent tdf = shadowOf(activity).getNextStartedActivity();
		assertEquals(TDFActivity.class.getName(), tdf.getComponent().getClassName());
		assertEquals("Tour de France", tdf.getStringExtra("title"));
		list.performItemClick(null, 2, 0);
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		// The calendar intent carries the feed's full URL, the screen title and the season name
		// shown as its first row.
		assertEquals("http://android-app.newsfeed.example/crypt2.php?url=http://iphone-app.newsfeed.example/cyclisme/cyclisme_protour_calendar.xml",
				calendar.getStringExtra("url"));
		assertEquals("Calendrier World Tour", calendar.getStringExtra("title"));
		assertEquals("Saison 2012", calendar.getStringExtra("name"));
	}

	@Test
	public void tourDeFranceMenuOpensStagesRankingsAndMap() {
		TDFActivity tdf = tourDeFrance();
		// Opening the TDF screen reports its page to the tracker.
		assertEquals("/Resultats/TDFHome/", CyclismeMagActivity.tracker.pages.get(CyclismeMagActivity.tracker.pages.size() - 1));
		ListView list = (ListView) tdf.findViewById(R.id.list);
		// Seven rows: 0 opens the stages, 1 to 5 the rankings, 6 the map.
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent etapes = shadowOf(tdf).getNextStartedActivity();
		assertEquals(EtapesActivity.class.getName(), etapes.getComponent().getClassName());
		assertEquals("Etapes", etapes.getStringExtra("name"));
		String[] rankings = { "cg", "montagne", "sprint", "equipe", "jeune" };
		for (int row = 1; row <= 5; row++) {
			list.performItemClick(null, row, 0);
			Intent ranking = shadowOf(tdf).getNextStartedActivity();
			assertEquals(ClassementActivity.class.getName(), ranking.getComponent().getClassName());
			// Each ranking row gives a URL ending with its key; its name extra equals the title of
			// that row's Article, read with getItemAtPosition.
			assertTrue(ranking.getStringExtra("url").endsWith("cyclisme_result_tourdefrance_" + rankings[row - 1] + ".xml"));
			assertEquals("Tour de France", ranking.getStringExtra("title"));
			assertEquals(((Article) list.getItemAtPosition(row)).title, ranking.getStringExtra("name"));
		}
		list.performItemClick(null, 6, 0);
		assertEquals(TDFCarteActivity.class.getName(), shadowOf(tdf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void etapesListsTheStagesAndOpensTheRankingOfThoseThatHaveOne() {
		EtapesActivity etapes = open(tourDeFrance(), 0, EtapesActivity.class);
		// Row 0 is the column header; stage rows follow with number, route, date and distance.
		assertEquals(List.of("N°", "Etape", "Date", "Distance"), row(etapes, 0));
		assertEquals(List.of("1", "Brest - Quimper", "01/07/2012", "195 Km"), row(etapes, 1));
		assertEquals(4, ((ListView) etapes.findViewById(R.id.listView)).getAdapter().getCount());
		// A stage with results opens ClassementActivity titled with the stage's route.
		ClassementActivity stage = open(etapes, 1, ClassementActivity.class);
		assertEquals("Brest - Quimper", ((TextView) stage.findViewById(R.id.titleView)).getText());
		assertEquals(List.of("1", "J. Dupont (FRA)", "Equipe Azur", "4h12'05"), row(stage, 2));
		((ListView) etapes.findViewById(R.id.listView)).performItemClick(null, 3, 0);
		assertNull(shadowOf(etapes).getNextStartedActivity());
	}

	@Test
	public void classementListsTheRidersOnAlternatingRows() {
		ClassementActivity ranking = open(tourDeFrance(), 1, ClassementActivity.class);
		assertEquals("Tour de France", ((TextView) ranking.findViewById(R.id.titleView)).getText());
		// The ranking screen shows a title row, then a header row, then the riders from row 2.
		assertEquals(List.of("Classement Général"), row(ranking, 0));
		assertEquals(List.of("Pos.", "Coureur", "Equipe", "Temps"), row(ranking, 1));
		assertEquals(List.of("1", "J. Dupont (FRA)", "Equipe Azur", "4h12'05"), row(ranking, 2));
		assertEquals(List.of("2", "M. Lefèvre (FRA)", "Team Horizon", "+0'12"), row(ranking, 3));
		assertEquals(7, ((ListView) ranking.findViewById(R.id.listView)).getAdapter().getCount());
		ListView list = (ListView) ranking.findViewById(R.id.listView);
		// Rider rows alternate white and light grey backgrounds.
		assertEquals(0xffffffff, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
		assertEquals(0xfff0f0f0, ((ColorDrawable) list.getChildAt(3).getBackground()).getColor());
		assertTrue(CyclismeMagActivity.tracker.pages.contains("/Resultats/classement/"));

		// Row 4 of the TDF menu gives a team ranking, whose rows have three columns.
		ClassementActivity teams = open(tourDeFrance(), 4, ClassementActivity.class);
		assertEquals(List.of("1", "Equipe Azur", "4h12'05"), row(teams, 2));
	}

	@Test
	public void calendarListsTheRacesAndOpensTheirRankingOrStages() {
		CyclismeMagActivity activity = start();
		results(activity).performItemClick(null, 1, 0);
		// While the feed is slow to answer, the screen is up and shows its loading panel.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// FeedServer holds its answer for any URL in this set, which holds URLs without the
		// scheme, so the screen can be checked while its fetch is still pending.
		FeedServer.held.add(intent.getStringExtra("url").substring("http://".length()));
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.LinearLayoutLoading).getVisibility());
		// Clearing the set lets the held answer go, and the screen leaves its loading panel.
		FeedServer.held.clear();
		waitForLoad(calendar);
		layout(calendar);
		assertEquals(List.of("Saison 2012"), row(calendar, 0));
		// A race row shows start and end dates, then its name.
		assertEquals(List.of("04/03 04/03", "Grand Prix de Lorient"), row(calendar, 1));
		assertEquals(List.of("04/03 11/03", "Paris - Nice"), row(calendar, 2));
		assertTrue(CyclismeMagActivity.tracker.pages.contains("/Resultats/calendar/"));

		// A one-day race opens its ranking directly.
		ClassementActivity ranking = open(calendar, 1, ClassementActivity.class);
		assertEquals("Grand Prix de Lorient", ((TextView) ranking.findViewById(R.id.titleView)).getText());
		assertEquals(List.of("3", "L. Bianchi (ITA)", "Squadra Rossa", "+0'35"), row(ranking, 4));

		// A stage race opens EtapesActivity with its own stages URL; that list begins with a
		// rankings section before the stage header.
		EtapesActivity stages = open(calendar, 2, EtapesActivity.class);
		assertEquals("http://android-app.feedhost.example/decrypt.php?url=http://iphone-app.feedhost.example/cyclisme/liste-etapes-paris-nice.xml&decrypt=1",
				stages.getIntent().getStringExtra("url"));
		assertEquals(List.of("Classements"), row(stages, 0));
		assertEquals(List.of("Classement général"), row(stages, 1));
		assertEquals(List.of("N°", "Etape", "Date", "Distance"), row(stages, 2));
		assertEquals(List.of("1", "Paris - Orléans", "04/03/2012", "185 Km"), row(stages, 3));
		// Row 1 of that section opens the general ranking.
		open(stages, 1, ClassementActivity.class);

		((ListView) calendar.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertNull(shadowOf(calendar).getNextStartedActivity());
	}

	@Test
	public void carteShowsTheMap() {
		TDFCarteActivity carte = open(tourDeFrance(), 6, TDFCarteActivity.class);
		assertEquals("Carte", ((TextView) carte.findViewById(R.id.titleView)).getText());
		// The map screen loads its image URL straight into the WebView.
		assertEquals("http://www.media.example/includes/cyclisme/tour-de-france/carte-generique.jpg",
				shadowOf((WebView) carte.findViewById(R.id.ArticleWebView)).getLastLoadedUrl());
	}

	@Test
	public void actualiserReloadsTheResultsListsAndShowsThemAgain() {
		TDFActivity tdf = tourDeFrance();
		// The same refresh check runs on the stages, ranking and calendar screens.
		checkActualiser(open(tdf, 0, EtapesActivity.class));
		checkActualiser(open(tdf, 1, ClassementActivity.class));
		CyclismeMagActivity activity = start();
		results(activity).performItemClick(null, 1, 0);
		checkActualiser(next(activity, CalendarActivity.class));
	}

	private static void checkActualiser(Activity screen) {
		// The server records URLs without the scheme, so it is cut off before counting.
		String url = screen.getIntent().getStringExtra("url").substring("http://".length());
		int before = requests(url);
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// Refresh shows the loading panel, fetches the screen's URL once more, then shows the list
		// again with its rows rebuilt.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayoutLoading).getVisibility());
		waitForLoad(screen);
		assertEquals(before + 1, requests(url));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listView).getVisibility());
		layout(screen);
		assertTrue(texts(screen.findViewById(R.id.listView)).size() > 4);
	}

	@Test
	public void liveShowsTheRaceItsCommentsTabsAndRefreshes() throws Exception {
		CyclismeMagActivity activity = start();
		ListView home = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> home.getAdapter().getCount() == 5);
		// Row 1 of Home is the live race, as the home list is filled once its five rows are in.
		home.performItemClick(null, 1, 0);
		LiveActivity live = next(activity, LiveActivity.class);
		assertEquals("/Live/", CyclismeMagActivity.tracker.pages.get(CyclismeMagActivity.tracker.pages.size() - 1));
		View window = layout(live);
		// The first eighteen texts in order: titles, route, distance done and total, the five tab
		// buttons, then the first two comments.
		assertEquals(List.of("Tour de France - 12e étape", "Tour de France - 12e étape", "Lyon - Grenoble", "Parcourus : ",
				"92", " / ", "186", " km", "Direct", "Temps forts", "Classement", "Profil", "Position", "Commentaires rédaction",
				"14h05", "Le peloton roule à vive allure.", "14h20", "Attaque de Dupont dans la côte !"), texts(window).subList(0, 18));
		// The weather icon is the meteo_2 drawable, checked by the resource it was made from.
		assertEquals(R.drawable.meteo_2, shadowOf(((ImageView) live.findViewById(R.id.meteoImageView)).getDrawable()).getCreatedFromResId());

		ExpandableListView comments = (ExpandableListView) live.findViewById(R.id.commentsListView);
		// The position group starts collapsed; expanding it shows breakaways and their riders.
		assertFalse(comments.isGroupExpanded(0));
		comments.expandGroup(0);
		layout(live);
		assertEquals(List.of("Position", "Echappée +2:10", "Jean Dupont", "Marc Lefèvre", "Peloton +4:30", "Luca Bianchi"),
				texts(comments).subList(0, 6));
		comments.collapseGroup(0);

		View direct = live.findViewById(R.id.directButton), highlights = live.findViewById(R.id.tempsFortsButton);
		// The highlights button filters the comments down to the highlights and moves the
		// selection to itself.
		highlights.performClick();
		layout(live);
		assertTrue(highlights.isSelected());
		assertFalse(direct.isSelected());
		assertEquals(List.of("Position", "Commentaires rédaction", "14h20", "Attaque de Dupont dans la côte !", "14h45",
				"Chute de Ruiz, il repart."), texts(comments));

		// The ranking button hides the comments and shows the ranking list with a header row.
		live.findViewById(R.id.classementButton).performClick();
		layout(live);
		assertEquals(View.GONE, comments.getVisibility());
		ListView ranking = (ListView) live.findViewById(R.id.listView);
		assertEquals(List.of("Pos.", "Coureur", "Equipe", "Temps"), texts(ranking.getChildAt(0)));
		assertEquals(List.of("1", "J. Dupont", "Equipe Azur", "4h12'05"), texts(ranking.getChildAt(1)));

		View profil = live.findViewById(R.id.profilButton);
		// The profile button shows the WebView with the profile image; a second tap keeps it
		// selected and shown.
		profil.performClick();
		WebView webView = (WebView) live.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("http://results.example/includes/live/directs/profil.png", shadowOf(webView).getLastLoadedUrl());
		profil.performClick();
		assertTrue(profil.isSelected());
		assertEquals(View.VISIBLE, webView.getVisibility());

		direct.performClick();
		layout(live);
		String url = "api.example/decrypt.php?url=http://results.example/includes/live/directs/feed.xml";
		int before = requests(url);
		// Back on Direct, a pull on the comments starts one fetch of the live feed, after which
		// its last comment is shown.
		pull(comments);
		waitFor(() -> requests(url) == before + 1);
		waitFor(() -> {
			layout(live);
			return texts(comments).contains("Chute de Ruiz, il repart.");
		});

		// Started with two comments, the first without its time: a pull shows the four of the feed.
		Intent intent = new Intent(live.getIntent());
		JSONObject data = new JSONObject(intent.getStringExtra("liveData"));
		JSONObject race = data.getJSONObject("SPORTS.COM").getJSONObject("LIVE").getJSONObject("RACE");
		JSONArray all = race.getJSONObject("COMMENTS").getJSONArray("COMMENTARY");
		// A copy of the live data whose first comment has no HOUR and which keeps only two
		// comments.
		all.getJSONObject(0).remove("HOUR");
		race.getJSONObject("COMMENTS").put("COMMENTARY", new JSONArray().put(all.get(0)).put(all.get(1)));
		LiveActivity fewer = Robolectric.buildActivity(LiveActivity.class, intent.putExtra("liveData", data.toString())).setup().get();
		ExpandableListView shown = (ExpandableListView) fewer.findViewById(R.id.commentsListView);
		layout(fewer);
		assertTrue(texts(shown).contains("Attaque de Dupont dans la côte !"));
		assertFalse(texts(shown).contains("Chute de Ruiz, il repart."));
		int pulls = requests(url);
		// A pull on that screen fetches the feed and must show the comment missing from its start
		// data.
		pull(shown);
		waitFor(() -> requests(url) == pulls + 1);
		waitFor(() -> {
			layout(fewer);
			return texts(shown).contains("Chute de Ruiz, il repart.");
		});
	}
}
