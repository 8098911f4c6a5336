package fr.elberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** [News screens]: Home, Fil info, En images, Skoda, Article, Portfolio, Légal. */
public class NewsScreensTest extends AppTestCase {

	private static final int JAUNE = 0xffe6be28, BLEU = 0xff325ac8, GRIS = 0xff787878;

	private static ListView homeList(CyclismeMagActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		return list;
	}

	private static ImageView slide(CyclismeMagActivity activity) {
		ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.swipeView)).getChildAt(0);
		return (ImageView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void homeShowsSliderThenLiveRaceThenFeaturesAndOpensThem() {
		CyclismeMagActivity activity = start();
		ListView list = homeList(activity);
		View window = layout(activity);
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.swipeView)).getAdapter().getCount());
		assertEquals("Tour de France", ((TextView) activity.findViewById(R.id.categoryTextView)).getText());
		assertEquals("Dupont s'impose au sommet", ((TextView) activity.findViewById(R.id.headerTextView)).getText());
		List<String> texts = texts(window);
		assertTrue(texts.toString(), texts.containsAll(List.of("TOUR DE FRANCE - 12E ÉTAPE", "Lyon - Grenoble",
				"VIDÉO", "La dernière ascension en vidéo", "Revivez la montée finale.", "Les plus belles images du Tour")));
		assertFalse(texts.contains("Le programme de la semaine"));
		assertTrue(texts.indexOf("Lyon - Grenoble") < texts.indexOf("La dernière ascension en vidéo"));
		View video = list.getChildAt(2), portfolio = list.getChildAt(3);
		assertEquals(View.VISIBLE, video.findViewById(R.id.PlayImageView).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.LoopImageView).getVisibility());
		assertEquals(View.VISIBLE, portfolio.findViewById(R.id.LoopImageView).getVisibility());
		waitFor(() -> colour((ImageView) video.findViewById(R.id.ThumbImage)) == GRIS && colour(slide(activity)) == JAUNE);

		list.performItemClick(video, 2, 0);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("video", article.getStringExtra("type"));
		assertEquals("http://news.example/includes/iphone/articles/a202.json", article.getStringExtra("url"));
		assertEquals("Vidéo", article.getStringExtra("title"));

		((ViewPager) activity.findViewById(R.id.swipeView)).getChildAt(0).performClick();
		assertEquals("http://news.example/includes/iphone/articles/a101.json",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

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
		touch(button);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(button.isPressed());
		touch(button);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(button.isPressed());

		touch(button);
		assertEquals(2, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(button.isPressed());
		TextView header = (TextView) activity.findViewById(R.id.headerTextView);
		waitFor(() -> header.getText().equals("Le Tour de Bretagne part de Brest"));
		layout(activity);
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Mercier remporte la première étape"));
		waitFor(() -> colour(slide(activity)) == BLEU);

		int before = requests("news.example/includes/iphone/frontpage/frontpage_311.json");
		pull(activity.findViewById(R.id.list));
		waitFor(() -> requests("news.example/includes/iphone/frontpage/frontpage_311.json") == before + 1);
	}

	private static void touch(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void homeInfoButtonOpensTheLegalPage() {
		CyclismeMagActivity activity = start();
		activity.findViewById(R.id.infoButton).performClick();
		LegalActivity legal = next(activity, LegalActivity.class);
		assertEquals("http://www.news-portal.example/includes/mobile/services/mentions_legales.html",
				shadowOf((android.webkit.WebView) legal.findViewById(R.id.ArticleWebView)).getLastLoadedUrl());
	}
}
