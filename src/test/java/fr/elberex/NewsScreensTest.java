/*
 * Drives the news screens from the app's start under Robolectric, against the pages FeedServer
 * serves, and asserts what each screen shows, which intent a tap starts and which page it reports
 * to CyclismeMagActivity.tracker. Each test starts a fresh CyclismeMagActivity with start(), polls
 * with waitFor until background fetches have posted their results, then calls layout() so lists
 * create their rows before texts() or getChildAt reads them. Article tests go through article(),
 * which opens a list row's ArticleActivity and waits until its WebView has been given HTML.
 * Refresh checks count FeedServer requests for a URL before and after a pull or a menu tap.
 */
package fr.elberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import fr.elberex.model.Article;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.FeedServer;

/** [News screens]: Home, Fil info, En images, Skoda, Article, Portfolio, Légal. */
public class NewsScreensTest extends AppTestCase {

	/**
	 * Opaque ARGB values that colour() has to read at the centre of a shown bitmap; colour() gives
	 * 0 while no bitmap is set, so polling until a view reaches one of these proves that its
	 * picture arrived through the image loader.
	 */
	private static final int JAUNE = 0xffe6be28, BLEU = 0xff325ac8, GRIS = 0xff787878;

	/**
	 * Polls until the home adapter holds five rows, since the list fills only after its fetch
	 * ends; the tests below rely on rows 1 to 4 and would read an empty adapter without this wait.
	 */
	private static ListView homeList(CyclismeMagActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		return list;
	}

	private static ImageView slide(CyclismeMagActivity activity) {
		// The slider's first page is child 0 of the ViewPager; its second child is a group whose
		// first child is the ImageView, so a change to the page layout breaks this lookup with a
		// ClassCastException or a null.
		ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.swipeView)).getChildAt(0);
		return (ImageView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void homeShowsSliderThenLiveRaceThenFeaturesAndOpensThem() {
		CyclismeMagActivity activity = start();
		ListView list = homeList(activity);
		View window = layout(activity);
		// Two slider pages; the category and headline views sit outside the list, and
		// texts(window) is read only after layout() so that the list rows exist.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.swipeView)).getAdapter().getCount());
		assertEquals("Tour de France", ((TextView) activity.findViewById(R.id.categoryTextView)).getText());
		assertEquals("Dupont s'impose au sommet", ((TextView) activity.findViewById(R.id.headerTextView)).getText());
		List<String> texts = texts(window);
		assertTrue(texts.toString(), texts.containsAll(List.of("TOUR DE FRANCE - 12E ÉTAPE", "Lyon - Grenoble",
				"VIDÉO", "La dernière ascension en vidéo", "Revivez la montée finale.", "Les plus belles images du Tour")));
		// This text must not appear anywhere on the laid-out window.
		assertFalse(texts.contains("Le programme de la semaine"));
		// The live race row has to come before the feature rows in the collected texts, which
		// follow view order.
		assertTrue(texts.indexOf("Lyon - Grenoble") < texts.indexOf("La dernière ascension en vidéo"));
		View video = list.getChildAt(2), portfolio = list.getChildAt(3);
		assertEquals(View.VISIBLE, video.findViewById(R.id.PlayImageView).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.LoopImageView).getVisibility());
		assertEquals(View.VISIBLE, portfolio.findViewById(R.id.LoopImageView).getVisibility());
		// Both pictures load independently after the rows, so the wait holds until the video
		// thumbnail and the first slide both show their colours.
		waitFor(() -> colour((ImageView) video.findViewById(R.id.ThumbImage)) == GRIS && colour(slide(activity)) == JAUNE);

		// Under Robolectric the click only records the started intent; getNextStartedActivity
		// removes it, so each later call reads the intent of the next tap.
		list.performItemClick(video, 2, 0);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("video", article.getStringExtra("type"));
		assertEquals("http://news.example/includes/iphone/articles/a202.json", article.getStringExtra("url"));
		assertEquals("Vidéo", article.getStringExtra("title"));

		((ViewPager) activity.findViewById(R.id.swipeView)).getChildAt(0).performClick();
		// Tapping the first slider page opens that slide's article through its JSON URL.
		assertEquals("http://news.example/includes/iphone/articles/a101.json",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// Row 1 opens LiveActivity, which gets the race data itself in the liveData extra rather
		// than a URL to fetch.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getStringExtra("liveData").contains("Lyon - Grenoble"));
	}

	@Test
	public void homeCategoryMenuLoadsTheChosenFrontPageAndRefreshesIt() {
		CyclismeMagActivity activity = start();
		homeList(activity);
		View button = activity.findViewById(R.id.rubriqueButton);
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		// touch() goes through dispatchTouchEvent: the first press shows the menu and leaves the
		// button pressed, the second hides it and clears the pressed state.
		touch(button);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(button.isPressed());
		touch(button);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(button.isPressed());

		touch(button);
		// Three categories in the menu; performItemClick with a null view is enough for the list's
		// item listener.
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(button.isPressed());
		TextView header = (TextView) activity.findViewById(R.id.headerTextView);
		// The header changes only once the chosen category's front page has been fetched, so the
		// test waits on it.
		waitFor(() -> header.getText().equals("Le Tour de Bretagne part de Brest"));
		layout(activity);
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Mercier remporte la première étape"));
		// The slider's picture must switch to the new page's image, checked by its colour.
		waitFor(() -> colour(slide(activity)) == BLEU);

		ListView list = (ListView) activity.findViewById(R.id.list);
		// The pull must fetch the chosen category's front page, not the default one loaded at
		// start.
		pullRefetches(list, "news.example/includes/iphone/frontpage/frontpage_311.json");
	}

	@Test
	public void homeShowsTheLiveRaceOnceAfterAFrontPageFails() {
		CyclismeMagActivity activity = start();
		ListView list = homeList(activity);
		touch(activity.findViewById(R.id.rubriqueButton));
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		// Choosing menu position 2 ends with a data change; the list still holds five rows and the
		// live race text appears exactly once.
		waitForNewData(list, () -> menu.performItemClick(null, 2, 0));
		assertEquals(5, list.getAdapter().getCount());
		layout(activity);
		assertEquals(1, Collections.frequency(texts(list), "Lyon - Grenoble"));
	}

	/**
	 * Down and up at (5, 5) sent to the button itself, so its touch handling runs, which
	 * performClick would skip.
	 */
	private static void touch(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void homeInfoButtonOpensTheLegalPage() {
		CyclismeMagActivity activity = start();
		activity.findViewById(R.id.infoButton).performClick();
		// next() checks that LegalActivity was the started screen, builds it from that intent and
		// waits while its loading panel shows.
		LegalActivity legal = next(activity, LegalActivity.class);
		assertEquals("http://www.news-portal.example/includes/mobile/services/mentions_legales.html",
				shadowOf((android.webkit.WebView) legal.findViewById(R.id.ArticleWebView)).getLastLoadedUrl());
	}

	@Test
	public void filInfoTabListsTheBrevesOpensOneAndRefreshes() {
		CyclismeMagActivity activity = start();
		View tab = tab(activity, R.id.ButtonFilInfo);
		// Switching tab clears the selection of the Home button.
		assertFalse(activity.findViewById(R.id.ButtonHome).isSelected());
		ListView list = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		layout(activity);
		// The first brève row shows, in order, its label, title and summary.
		assertEquals(List.of("BRÈVE", "Garnier forfait pour le Dauphiné", "Une chute à l'entraînement."),
				texts(list.getChildAt(0)));
		list.performItemClick(null, 1, 0);
		Intent breve = shadowOf(activity).getNextStartedActivity();
		assertEquals("breve", breve.getStringExtra("type"));
		assertEquals("http://www.cyclisme-mag.com/includes/iphone/articles/b302.json", breve.getStringExtra("url"));

		// A pull while the feed fails ends its refresh all the same, so the next pull fetches again.
		String url = "www.cyclisme-mag.com/includes/iphone/fil_info/fil_info.json";
		// FeedServer fails this URL while it is in the set; the finally clears it, so a failing
		// assertion does not leave the other tests with a failing feed.
		FeedServer.failing.add(url);
		try {
			// The failed refresh must still tell the adapter of new data; pullRefetches then
			// proves that a second pull starts one more fetch.
			waitForNewData(list, () -> pull(list));
		} finally {
			FeedServer.failing.clear();
		}
		pullRefetches(list, url);
	}

	@Test
	public void enImagesTabListsThePhotoFeaturesOpensOneAndRefreshes() {
		CyclismeMagActivity activity = start();
		ListView list = (ListView) tab(activity, R.id.ButtonGalleries).findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		layout(activity);
		assertTrue(texts(list).containsAll(List.of("Le Galibier en images", "Le contre-la-montre en images")));
		// Row 1 of the photo list opens ArticleActivity with the portfolio type.
		list.performItemClick(null, 1, 0);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals("portfolio", article.getStringExtra("type"));
		assertEquals("http://www.cyclisme-mag.com/includes/iphone/articles/i202.json", article.getStringExtra("url"));

		// A pull must fetch the gallery front page once more.
		pullRefetches(list, "www.cyclisme-mag.com/includes/iphone/frontpage/frontpage_1521.json");
	}

	@Test
	public void skodaTabShowsSliderAndDarkListAndOpensArticles() {
		CyclismeMagActivity activity = start();
		View tab = tab(activity, R.id.ButtonSkoda);
		ListView list = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		layout(activity);
		// The tab's slider header is read from its own view, not the Home one.
		assertEquals("La caravane Skoda sur les routes", ((TextView) tab.findViewById(R.id.headerTextView)).getText());
		List<String> texts = texts(list);
		assertTrue(texts.containsAll(List.of("Rencontre avec les bénévoles", "Les coulisses du village départ")));
		// This title must not be among the list texts.
		assertFalse(texts.contains("Le trophée des grimpeurs"));
		// List rows of this tab are dark; the cast fails if the row background is not a
		// ColorDrawable.
		assertEquals(0xff222222, ((android.graphics.drawable.ColorDrawable) list.getChildAt(1).getBackground()).getColor());
		list.performItemClick(null, 2, 0);
		assertEquals("http://www.cyclisme-mag.com/includes/iphone/articles/s203.json",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		((ViewPager) tab.findViewById(R.id.swipeView)).getChildAt(0).performClick();
		assertEquals("http://www.cyclisme-mag.com/includes/iphone/articles/s101.json",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	/** Opens, from the start, the article in the given row of Home (or of Fil info). */
	private static ArticleActivity article(int tabButton, int row) {
		CyclismeMagActivity activity = start();
		ListView list = (ListView) tab(activity, tabButton).findViewById(R.id.list);
		// Polls until the adapter has more rows than the requested index, so the click lands on a
		// real row.
		waitFor(() -> list.getAdapter().getCount() > row);
		list.performItemClick(null, row, 0);
		ArticleActivity article = next(activity, ArticleActivity.class);
		// Waits until the article's HTML was passed to loadDataWithBaseURL, which happens after
		// the JSON fetch.
		waitFor(() -> page(article) != null);
		return article;
	}

	private static String page(ArticleActivity article) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) article.findViewById(R.id.ArticleWebView))
				.getLastLoadDataWithBaseURL();
		// Null until the WebView has been given any HTML.
		return page == null ? null : page.data;
	}

	@Test
	public void articleShowsEachTypeThroughItsTemplateAndIsTracked() {
		// Row 4 is a plain article: its title bar, headline, the default 12px font size and its
		// body are checked, and its page view is reported under its type and id.
		ArticleActivity article = article(R.id.ButtonHome, 4);
		assertEquals("Transferts", ((TextView) article.findViewById(R.id.titleView)).getText());
		String html = page(article);
		assertTrue(html, html.contains("<h2>Martin rejoint l'équipe Azur</h2>") && html.contains("font-size:12px")
				&& html.contains("Le grimpeur signe pour deux ans.") && html.contains("http://news.example/images/orange.png")
				&& html.contains("contre 1 M$ par saison."));
		assertEquals("/Article/article/a204", last(CyclismeMagActivity.tracker.pages));
		assertEquals(View.GONE, article.findViewById(R.id.LinearLayoutLoading).getVisibility());

		// Row 0 of Fil info is a brève, rendered with an h3 headline and tracked as a brève.
		html = page(article(R.id.ButtonFilInfo, 0));
		assertTrue(html, html.contains("<h3>Garnier forfait pour le Dauphiné</h3>"));
		assertEquals("/Article/breve/b301", last(CyclismeMagActivity.tracker.pages));

		article = article(R.id.ButtonHome, 2);
		html = page(article);
		assertTrue(html, html.contains("<a href=\"http://www.media.example/videos/ascension.html\"")
				&& html.contains("<iframe"));
		// The video article hides the loop icon; the portfolio article below hides the play icon
		// instead.
		assertEquals(View.INVISIBLE, article.findViewById(R.id.loopImageView).getVisibility());
		assertEquals("/Article/video/a202", last(CyclismeMagActivity.tracker.pages));

		article = article(R.id.ButtonHome, 3);
		// The portfolio article links to the gallery through the portfolio: scheme that the
		// WebViewClient handles.
		assertTrue(page(article).contains("<a href=\"portfolio:\">"));
		assertEquals(View.INVISIBLE, article.findViewById(R.id.playImageView).getVisibility());
		assertEquals("/Article/portfolio/a203", last(CyclismeMagActivity.tracker.pages));
	}

	private static String last(List<String> pages) {
		// The last page reported to the tracker.
		return pages.get(pages.size() - 1);
	}

	@Test
	public void articleThatCannotBeFetchedShowsTheErrorToast() {
		start();
		// Builds ArticleActivity straight from an intent with an article URL the server has no
		// page for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
				.putExtra("type", "article").putExtra("url", "http://news.example/includes/iphone/articles/none.json");
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		// Tapping mail before any article has loaded starts no activity.
		article.findViewById(R.id.ButtonMail).performClick();
		assertNull(shadowOf(article).getNextStartedActivity());
		// The toast appears only after the fetch has failed on its thread, hence the polling.
		waitFor(() -> "Erreur de récupération de l'article...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void articleTextSizeStepsBetweenTenAndEighteenAndIsKept() {
		ArticleActivity article = article(R.id.ButtonHome, 4);
		// ButtonZoomIn makes the text smaller and ButtonZoomOut bigger.
		View smaller = article.findViewById(R.id.ButtonZoomIn), bigger = article.findViewById(R.id.ButtonZoomOut);
		// From the default 12px one tap down gives 10px, the floor, so that button hides.
		smaller.performClick();
		assertTrue(page(article).contains("font-size:10px"));
		assertEquals(View.INVISIBLE, smaller.getVisibility());
		// Four taps up give 12, 14, 16 and 18 px; the smaller button is shown again after each.
		for (int size = 12; size <= 18; size += 2) {
			bigger.performClick();
			assertTrue(page(article).contains("font-size:" + size + "px"));
			assertEquals(View.VISIBLE, smaller.getVisibility());
		}
		// At 18px, the ceiling, the bigger button hides.
		assertEquals(View.INVISIBLE, bigger.getVisibility());

		// A newly opened article starts at the 18px kept from before, with bigger hidden; one tap
		// down gives 16px and shows bigger again.
		article = article(R.id.ButtonHome, 2);
		assertTrue(page(article).contains("font-size:18px"));
		assertEquals(View.INVISIBLE, article.findViewById(R.id.ButtonZoomOut).getVisibility());
		article.findViewById(R.id.ButtonZoomIn).performClick();
		assertTrue(page(article).contains("font-size:16px"));
		assertEquals(View.VISIBLE, article.findViewById(R.id.ButtonZoomOut).getVisibility());
	}

	@Test
	public void articleMailSendsTheTitleAndTheArticlesAddress() {
		ArticleActivity article = article(R.id.ButtonHome, 4);
		article.findViewById(R.id.ButtonMail).performClick();
		// The mail goes out through a chooser, which carries the mail intent in EXTRA_INTENT.
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Subject is the site name, a dash and the article's headline; the body holds the
		// article's web address.
		assertEquals("velo-portal.example - Martin rejoint l'équipe Azur", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.velo-portal.example/articles/a204.html"));
	}

	@Test
	public void portfolioLinkShowsTheArticlesImagesWithCaptionsAndFadingBars() {
		ArticleActivity article = article(R.id.ButtonHome, 3);
		WebView webView = (WebView) article.findViewById(R.id.ArticleWebView);
		// Calls the WebViewClient as a tap on the portfolio: link would, which must start
		// PortfolioActivity.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "portfolio:");
		PortfolioActivity portfolio = next(article, PortfolioActivity.class);
		ViewPager pager = (ViewPager) portfolio.findViewById(R.id.viewPager);
		TextView title = (TextView) portfolio.findViewById(R.id.textview_titre);
		// Three pictures; the title and caption follow the current page, the caption keeping its
		// trailing space.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Le maillot jaune", title.getText());
		assertEquals("Dupont en tête du peloton. ", ((TextView) portfolio.findViewById(R.id.textview_desc)).getText());
		// Waits until the first page's picture has loaded, read by its colour.
		waitFor(() -> colour((ImageView) ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getChildAt(0)) == JAUNE);
		pager.setCurrentItem(1);
		assertEquals("Dans la montée", title.getText());

		View header = portfolio.findViewById(R.id.LinearLayoutHeader);
		// A tap on a page fades the header and footer out; idleFor(1000) advances the main looper
		// clock past the fade.
		pager.getChildAt(0).performClick();
		idleFor(1000);
		assertEquals(View.INVISIBLE, header.getVisibility());
		assertEquals(View.INVISIBLE, portfolio.findViewById(R.id.LinearLayoutFooter).getVisibility());
		// A second tap brings the bars back.
		pager.getChildAt(0).performClick();
		idleFor(1000);
		assertEquals(View.VISIBLE, header.getVisibility());

		// PortfolioActivity takes its article from CyclismeMagActivity.getContext(), not from an
		// intent, so an empty Article gives a pager with no pages.
		CyclismeMagActivity.getContext().selectedArticle = new Article();
		portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		assertEquals(0, ((ViewPager) portfolio.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void actualiserReloadsTheArticleLegalAndMapPagesAndShowsThemAgain() {
		ArticleActivity article = article(R.id.ButtonHome, 4);
		int before = requests("news.example/includes/iphone/articles/a204.json");
		// The refresh menu item on an article shows the loading panel, fetches its JSON once more
		// and then shows the WebView again with the same content.
		shadowOf(article).clickMenuItem(R.id.refresh);
		assertEquals(View.VISIBLE, article.findViewById(R.id.LinearLayoutLoading).getVisibility());
		waitForLoad(article);
		assertEquals(before + 1, requests("news.example/includes/iphone/articles/a204.json"));
		assertEquals(View.VISIBLE, article.findViewById(R.id.ArticleWebView).getVisibility());
		assertTrue(page(article).contains("Martin rejoint l'équipe Azur"));

		CyclismeMagActivity activity = start();
		activity.findViewById(R.id.infoButton).performClick();
		// The info tap is made before switching tab, because next() reads the started intents in
		// the order they were queued.
		RootActivity legal = next(activity, LegalActivity.class);
		ListView results = (ListView) tab(activity, R.id.ButtonResults).findViewById(R.id.list);
		results.performItemClick(null, 0, 0);
		TDFActivity tdf = next(activity, TDFActivity.class);
		((ListView) tdf.findViewById(R.id.list)).performItemClick(null, 6, 0);
		// On the legal and map screens refresh only calls the WebView's reload once, keeps the
		// loading panel gone and the WebView shown.
		for (RootActivity screen : List.of(legal, next(tdf, TDFCarteActivity.class))) {
			WebView webView = (WebView) screen.findViewById(R.id.ArticleWebView);
			shadowOf(screen).clickMenuItem(R.id.refresh);
			assertEquals(1, shadowOf(webView).getReloadInvocations());
			assertEquals(View.GONE, screen.findViewById(R.id.LinearLayoutLoading).getVisibility());
			assertEquals(View.VISIBLE, webView.getVisibility());
		}
	}
}
