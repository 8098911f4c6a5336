/*
 * Robolectric tests for the app's shared pieces: the options menu and its quit confirmation, ad
 * banners, page tracking, the services RootActivity gives its screens, and reusable helpers such
 * as the image loader, view controller, date parser, page adapter and feature strip. Most screen
 * tests reach real activities from the start screen through menuScreens; the helper tests instead
 * host the part under test in a bare Activity. Feed answers come from FeedServer, whose held list
 * delays chosen paths so a test can rotate or close a screen mid-load. The helpers at the end
 * stand in for the drawing and touch input a device would supply.
 */
package fr.elberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.taldalia.android.ViewController;
import com.taldalia.android.util.DataFetcher;
import com.taldalia.android.util.DateUtils;
import com.taldalia.android.util.ImageLoader;
import com.taldalia.android.util.PageAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import server.FeedServer;

/** [Shared parts]: menus and quit dialog, banner, tracking, RootActivity, and the reusable parts. */
public class SharedPartsTest extends AppTestCase {

	/**
	 * Address prefix for the pictures used by the image loader, page adapter and feature strip
	 * tests.
	 */
	private static final String IMAGES = "http://news.example/images/";
	/**
	 * Expected pixel colours of the served pictures; colour() results are compared to these to
	 * tell which picture a view shows, and 0 means none is shown yet.
	 */
	private static final int ROUGE = 0xffc83232, BLEU = 0xff325ac8, VERT = 0xff289646, JAUNE = 0xffe6be28;

	/** The screens that offer the options menu, each reached from the start. */
	private static List<Activity> menuScreens() {
		CyclismeMagActivity activity = start();
		ListView home = (ListView) activity.findViewById(R.id.list);
		// Row 4 exists only once the home feed has filled all five rows, so clicking earlier would
		// find no article.
		waitFor(() -> home.getAdapter().getCount() == 5);
		List<Activity> screens = new ArrayList<Activity>();
		home.performItemClick(null, 4, 0);
		screens.add(next(activity, ArticleActivity.class));
		activity.findViewById(R.id.infoButton).performClick();
		screens.add(next(activity, LegalActivity.class));
		ListView results = (ListView) tab(activity, R.id.ButtonResults).findViewById(R.id.list);
		results.performItemClick(null, 1, 0);
		screens.add(next(activity, CalendarActivity.class));
		results.performItemClick(null, 0, 0);
		TDFActivity tdf = next(activity, TDFActivity.class);
		ListView menu = (ListView) tdf.findViewById(R.id.list);
		// Indexed by menu row; only rows 0, 1 and 6 are clicked, so the null slots are never read.
		Class<?>[] opened = { EtapesActivity.class, ClassementActivity.class, null, null, null, null, TDFCarteActivity.class };
		for (int row : new int[] { 0, 1, 6 }) {
			menu.performItemClick(null, row, 0);
			screens.add(next(tdf, opened[row].asSubclass(Activity.class)));
		}
		// Six screens in visit order: article, legal, calendar, then the three opened from the
		// TDFActivity menu, which is not itself in the list.
		return screens;
	}

	@Test
	public void optionsMenuQuitAsksAndAproposGivesNoDialog() {
		// Each screen must show no dialog for apropos, keep running when quit is cancelled, and
		// finish when quit is confirmed.
		for (Activity screen : menuScreens()) {
			shadowOf(screen).clickMenuItem(R.id.apropos);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			shadowOf(screen).clickMenuItem(R.id.quit);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.message_exit), shadowOf(dialog).getTitle());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(dialog.isShowing());
			assertFalse(screen.isFinishing());
			shadowOf(screen).clickMenuItem(R.id.quit);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
			// Clears the recorded dialog so the next screen's assertNull after apropos does not
			// see this one.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void bannersAreHiddenWhenNoAdComes() {
		CyclismeMagActivity activity = start();
		// Every tab has its own banner, and each must end hidden since the server sends no ad.
		for (int button : new int[] { R.id.ButtonHome, R.id.ButtonFilInfo, R.id.ButtonGalleries, R.id.ButtonResults, R.id.ButtonSkoda }) {
			View banner = tab(activity, button).findViewById(R.id.banner);
			waitFor(() -> banner.getVisibility() == View.GONE);
		}
		// Among the menu screens only these two are checked for a hidden banner.
		for (Activity screen : menuScreens())
			if (screen instanceof ClassementActivity || screen instanceof CalendarActivity)
				assertEquals(View.GONE, screen.findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void rotationKeepsTheCurrentTabAndTheTabsSwitching() {
		// Turned while the front page loads: the front page in its place loads it and shows it.
		FeedServer.held.add("news.example/includes/iphone/frontpage/frontpage_310.json");
		ActivityController<CyclismeMagActivity> app = Robolectric.buildActivity(CyclismeMagActivity.class).setup();
		app.recreate();
		// Releasing the held answer lets the recreated activity finish the load it started.
		FeedServer.held.clear();
		waitFor(() -> {
			// The list must be laid out before texts() can read any row.
			layout(app.get());
			return texts(app.get().findViewById(R.id.list)).contains("Lyon - Grenoble");
		});
		// Loading two more tabs first gives the next rotation populated tabs to rebuild.
		for (int button : new int[] { R.id.ButtonSkoda, R.id.ButtonFilInfo }) {
			ListView list = (ListView) tab(app.get(), button).findViewById(R.id.list);
			waitFor(() -> list.getAdapter().getCount() == 3);
		}
		app.recreate();
		idle();
		View breves = tab(app.get(), R.id.ButtonFilInfo);
		waitFor(() -> ((ListView) breves.findViewById(R.id.list)).getAdapter().getCount() == 3);
		layout(app.get());
		assertTrue(texts(breves).contains("Garnier forfait pour le Dauphiné"));
		// No assertion follows: the test fails only if switching tabs around a recreate throws.
		tab(app.get(), R.id.ButtonResults);
		app.recreate();
		idle();
		tab(app.get(), R.id.ButtonResults);
		tab(app.get(), R.id.ButtonSkoda);
		// Full teardown so this activity does not linger into later tests.
		app.pause().stop().destroy();
	}

	@Test
	public void aSecondLaunchHidesSkodasBannerAndClosesCleanly() {
		// Closed while Skoda loads: the fetch ends with no screen to show it.
		ActivityController<CyclismeMagActivity> closed = Robolectric.buildActivity(CyclismeMagActivity.class).setup();
		waitFor(() -> ((ListView) closed.get().findViewById(R.id.list)).getAdapter().getCount() == 5);
		// The held path keeps the tab's fetch pending while the screen is destroyed.
		FeedServer.held.add("www.cyclisme-mag.com/includes/iphone/frontpage/frontpage_1520.json");
		tab(closed.get(), R.id.ButtonSkoda);
		closed.pause().stop().destroy();
		FeedServer.held.clear();
		// Waits until no AsyncTask is running, so the late fetch has ended before the next launch
		// starts.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle();

		// Two launches in a row must each end with this tab's banner hidden and close without
		// error.
		for (int launch = 0; launch < 2; launch++) {
			ActivityController<CyclismeMagActivity> app = Robolectric.buildActivity(CyclismeMagActivity.class).setup();
			waitFor(() -> ((ListView) app.get().findViewById(R.id.list)).getAdapter().getCount() == 5);
			View banner = tab(app.get(), R.id.ButtonSkoda).findViewById(R.id.banner);
			waitFor(() -> banner.getVisibility() == View.GONE);
			app.pause().stop().destroy();
		}
	}

	@Test
	public void eachScreenVisitIsTrackedOnce() {
		// The tracker and its page list are static and may be null before any screen ran, so only
		// entries added after this count are compared.
		List<String> pages = CyclismeMagActivity.tracker == null ? null : CyclismeMagActivity.tracker.pages;
		int before = pages == null ? 0 : pages.size();
		menuScreens();
		pages = CyclismeMagActivity.tracker.pages;
		// Four entries from the seven screens opened, TDFActivity included: the legal, stage and
		// map screens add none.
		assertEquals(List.of("/Article/article/a204", "/Resultats/calendar/", "/Resultats/TDFHome/", "/Resultats/classement/"),
				pages.subList(before, pages.size()));
	}

	/** A screen built on RootActivity that records what its services hand it. */
	public static class Screen extends RootActivity {
		/**
		 * Filled in arrival order; the tests compare exact lists.
		 */
		final List<String> heard = new ArrayList<String>();

		@Override
		public void requestFinished(DataFetcher request) {
			// Posts RootActivity's updateResults runnable; that is the path by which the fetched
			// text reaches updateData below.
			runOnUiThread(updateResults());
		}

		@Override
		public void requestFailed(DataFetcher request) {
			// Keeps RootActivity's own failure handling before recording the failure.
			super.requestFailed(request);
			heard.add("failed");
		}

		@Override
		public void updateData(DataFetcher request) {
			heard.add(request.getData());
		}

		@Override
		public void onOrientationChanged(float pitch, float roll, float azimuth) {
			// Order pitch, roll, azimuth, so a sensor reading {10, -60, 0} is recorded as "-60.0
			// 0.0 10.0".
			heard.add(pitch + " " + roll + " " + azimuth);
		}

		@Override
		public void onTopUp() {
			heard.add("top");
		}

		@Override
		public void onRightUp() {
			heard.add("right");
		}
	}

	@Test
	public void rootActivityServicesForItsScreens() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// Both missing assets must give an empty string and null rather than throwing.
		assertEquals("1.0", screen.getSoftwareVersion());
		assertEquals(Configuration.ORIENTATION_PORTRAIT, screen.getScreenOrientation());
		assertTrue(screen.stringFromAsset("html/articleTemplate.html").contains("ARTICLE_CONTENT"));
		assertEquals("", screen.stringFromAsset("html/none.html"));
		assertNull(screen.bitmapFromAsset("none.png"));

		screen.performAsyncRequestWithUrl("http://news.example/includes/iphone/frontpage/frontpage_menu.json");
		// The flag is raised as soon as the request starts, before any answer.
		assertTrue(screen.isFetchingData);
		waitFor(() -> !screen.heard.isEmpty());
		assertTrue(screen.heard.get(0).contains("\"cover_name\": \"Route\""));
		assertFalse(screen.isFetchingData);
		screen.heard.clear();
		// A path the server lacks must end in requestFailed and still clear the flag.
		screen.performAsyncRequestWithUrl("http://news.example/includes/iphone/frontpage/none.json");
		waitFor(() -> screen.heard.contains("failed"));
		assertFalse(screen.isFetchingData);

		// The qualifier affects only activities built afterwards, hence a fresh Screen.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE,
				Robolectric.buildActivity(Screen.class).setup().get().getScreenOrientation());
	}

	@Test
	public void orientationSensorReadingsReachTheScreen() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Built before any orientation sensor exists, so it registers nothing and must hear
		// nothing.
		Screen without = Robolectric.buildActivity(Screen.class).setup().get();
		assertFalse(shadowOf(sensors).hasListener(null) || com.taldalia.android.OrientationManager.isListening());

		// TYPE_ORIENTATION is deprecated, hence the suppression.
		@SuppressWarnings("deprecation")
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(sensor);
		// Built after the sensor is added, so this screen starts listening.
		org.robolectric.android.controller.ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		assertTrue(com.taldalia.android.OrientationManager.isListening());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 10, -60, 0 }).setTimestamp(1).build());
		// Pitch -60 also raises onTopUp; the next reading at pitch -70 adds no second "top", while
		// roll 60 in the third raises onRightUp.
		assertEquals(List.of("-60.0 0.0 10.0", "top"), screen.heard);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 10, -70, 5 }).setTimestamp(2).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 10, 0, 60 }).setTimestamp(3).build());
		assertEquals(List.of("-60.0 0.0 10.0", "top", "-70.0 5.0 10.0", "0.0 60.0 10.0", "right"), screen.heard);
		// Destroying the screen must stop the listening.
		controller.destroy();
		assertFalse(com.taldalia.android.OrientationManager.isListening());
		assertTrue(without.heard.isEmpty());
	}

	@Test
	public void imageLoaderShowsDownloadsCachesThemAndKeepsOneRequestPerView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader loader = ImageLoader.getInstance();
		ImageView first = new ImageView(activity);
		// Server hit counts accumulate across tests, so each check compares against a count taken
		// just before.
		int downloads = requests("news.example/images/rouge.png");
		loader.load(first, IMAGES + "rouge.png", true, false);
		// The download runs in the background, so the view is still empty right after load.
		assertEquals(0, colour(first));
		waitFor(() -> colour(first) == ROUGE);
		ImageView second = new ImageView(activity);
		loader.load(second, IMAGES + "rouge.png");
		// A second view with the same address is served at once from the loader's cache, with one
		// download in all.
		assertEquals(ROUGE, colour(second));
		assertEquals(downloads + 1, requests("news.example/images/rouge.png"));

		downloads = requests("results.example/includes/live/directs/profil.png");
		ImageView stored = new ImageView(activity);
		// Loaded with the last flag set, this picture survives clearCache: a fresh view shows it
		// at once and the hit count rises by only one.
		loader.load(stored, "http://results.example/includes/live/directs/profil.png", false, true);
		waitFor(() -> colour(stored) != 0);
		loader.clearCache();
		ImageView again = new ImageView(activity);
		loader.load(again, "http://results.example/includes/live/directs/profil.png");
		assertTrue(colour(again) != 0);
		assertEquals(downloads + 1, requests("results.example/includes/live/directs/profil.png"));

		Bitmap missing = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Shown in place of a picture whose download fails, as none.png does below.
		loader.setMissingBitmap(missing);
		ImageView none = new ImageView(activity), busy = new ImageView(activity), view = new ImageView(activity);
		downloads = requests("news.example/images/cyan.png");
		loader.load(none, IMAGES + "none.png");
		loader.load(busy, IMAGES + "vert.png");
		loader.load(view, IMAGES + "cyan.png");
		// Loading a second address into the same view replaces the first request: cyan is never
		// fetched, while the other view's load still finishes.
		loader.load(view, IMAGES + "bleu.png");
		waitFor(() -> colour(view) == BLEU && colour(busy) == VERT);
		assertSame(missing, ((android.graphics.drawable.BitmapDrawable) none.getDrawable()).getBitmap());
		assertEquals(downloads, requests("news.example/images/cyan.png"));

		// A picture whose address has no extension; then the queue cleared as its download starts.
		ImageView plain = new ImageView(activity), after = new ImageView(activity);
		loader.load(plain, IMAGES + "jaune");
		loader.clearQueue();
		// The loader must still serve this later request after its queue was cleared mid-download.
		loader.load(after, IMAGES + "jaune.png");
		waitFor(() -> colour(after) == JAUNE);
	}

	/** A controller that records its callbacks. */
	private static class Controller extends ViewController {
		/**
		 * Shared by both controllers, so their callbacks interleave in one recorded order.
		 */
		final List<String> calls;

		Controller(Activity activity, ViewAnimator animator, List<String> calls, String name) {
			super(activity);
			this.calls = calls;
			// Sets the inherited view and viewAnimator fields that presenting and dismissing work
			// on; the tag names the controller in each record.
			view = new FrameLayout(activity);
			view.setTag(name);
			viewAnimator = animator;
		}

		@Override
		public void viewWillAppear(boolean animated) {
			calls.add(view.getTag() + " will appear");
		}

		@Override
		public void viewDidAppear(boolean animated) {
			calls.add(view.getTag() + " did appear " + animated);
		}

		@Override
		public void viewWillDisappear(boolean animated) {
			calls.add(view.getTag() + " will disappear");
		}

		@Override
		public void viewDidDisappear(boolean animated) {
			calls.add(view.getTag() + " did disappear " + animated);
		}
	}

	/**
	 * Robolectric's ViewAnimator switches views without animating them: this runs the transition's
	 * out-animation to its end, as drawing the view would.
	 */
	private static void animate(ViewAnimator animator) {
		Animation out = animator.getOutAnimation();
		// Child and parent get the same 360 by 640 size; querying 1000 ms after a start of 0 is
		// meant to pass the end so the end callbacks run.
		out.initialize(360, 640, 360, 640);
		out.setStartTime(0);
		out.getTransformation(1000, new Transformation());
	}

	@Test
	public void viewControllerPresentsAndDismissesAModalView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewAnimator animator = new ViewAnimator(activity);
		activity.setContentView(animator);
		List<String> calls = new ArrayList<String>();
		Controller root = new Controller(activity, animator, calls, "root"), modal = new Controller(activity, animator, calls, "modal");
		animator.addView(root.view);

		// Presenting adds the modal view as a second child and shows it; the did callbacks come
		// only once animate has run the transition.
		root.presentModalViewController(modal, true);
		assertEquals(2, animator.getChildCount());
		assertSame(modal.view, animator.getCurrentView());
		animate(animator);

		assertEquals(List.of("root will disappear", "modal will appear", "root did disappear true", "modal did appear true"), calls);

		calls.clear();
		// Dismissing without animation still reports did callbacks after the transition, with
		// false, and removes the modal view, leaving one child.
		modal.dismissModalViewController(false);
		assertSame(root.view, animator.getCurrentView());
		animate(animator);
		assertEquals(List.of("modal will disappear", "root will appear", "modal did disappear false", "root did appear false"), calls);
		assertEquals(1, animator.getChildCount());
	}

	@Test
	public void dateUtilsReadsTheListedFormsAndWritesTheDefaultOne() throws Exception {
		Date instant = DateUtils.parseDate("2012-07-01T14:05:00+0800");
		// 14:05 at +08:00 is 06:05 UTC on 2012-07-01: 15522 days times 86400 s plus 21900 s gives
		// 1341122700 s.
		assertEquals(1341122700000L, instant.getTime());
		// Surrounding spaces and a one-digit hour offset without a leading zero must still read.
		assertEquals(instant, DateUtils.parseDate(" 2012-07-01T14:05:00+8:00 "));
		assertEquals(instant, DateUtils.parseDate("2012-07-01T14:05:00+08:00"));
		// 11:35 at +05:30 is the same 06:05 UTC instant.
		assertEquals(instant, DateUtils.parseDate("2012-07-01T11:35:00+05:30"));
		assertEquals(instant, DateUtils.parseDate("Sun, 01 Jul 2012 06:05:00 GMT"));
		assertEquals(instant, DateUtils.parseDate("Sun, 01 Jul 2012 11:35 GMT+05:30"));
		assertEquals(instant, DateUtils.parseDate("2012-07-01T14:05:00.000+08:00"));
		// The default form keeps no seconds, so the round trip is equal only because the source
		// seconds are zero.
		assertEquals(DateUtils.parseDate("2012-07-01T14:05:00"), DateUtils.parseDate(DateUtils.formatDate(DateUtils.parseDate("2012-07-01T14:05:00"))));
		assertEquals("14h05  01/07/2012", DateUtils.formatDate(DateUtils.parseDate("2012-07-01T14:05:00")));
		assertNotNull(DateUtils.parseDate("2012-07-01"));
		// Text in no listed form gives null rather than an exception.
		assertNull(DateUtils.parseDate("le premier juillet"));

		// A time given in UTC is read the same in a device zone that is not UTC.
		SimpleDateFormat[] formats = (SimpleDateFormat[]) field(DateUtils.class, "dateFormats");
		TimeZone zone = formats[0].getTimeZone();
		for (SimpleDateFormat format : formats)
			format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		try {
			assertEquals(instant, DateUtils.parseDate("2012-07-01T06:05:00Z"));
		} finally {
			for (SimpleDateFormat format : formats)
				format.setTimeZone(zone);
		}
	}

	private static Object field(Class<?> type, String staticField) throws Exception {
		Field field = type.getDeclaredField(staticField);
		field.setAccessible(true);
		// The null target works because only static fields are read.
		return field.get(null);
	}

	/** A screen that pages through three pictures, as a gallery does. */
	public static class Pages extends FragmentActivity {
		/**
		 * Records each view passed to the adapter's click listener.
		 */
		final List<View> taps = new ArrayList<View>();
		PageAdapter adapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ViewPager pager = new ViewPager(this);
			pager.setId(R.id.viewPager);
			setContentView(pager);
			adapter = new PageAdapter(getSupportFragmentManager());
			// The adapter's fields are set directly before setAdapter so the pager sees all three
			// items.
			adapter.mContext = this;
			adapter.mGalleryPages = new ArrayList<GalleryItem>();
			for (String name : new String[] { "jaune", "bleu", "vert" }) {
				GalleryItem item = new GalleryItem();
				item.imageUrl = IMAGES + name + ".png";
				adapter.mGalleryPages.add(item);
			}
			adapter.clickItemListener = taps::add;
			pager.setAdapter(adapter);
		}
	}

	@Test
	public void pageAdapterMakesOnePageFragmentPerItem() {
		ActivityController<Pages> controller = Robolectric.buildActivity(Pages.class).setup();
		idle();
		assertEquals(3, controller.get().adapter.getCount());
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewPager);
		ImageView image = firstImage(pager.getChildAt(0));
		waitFor(() -> colour(image) == JAUNE);
		// The tap listener sits on the page view two levels above its image.
		View tapped = (View) image.getParent().getParent();
		tapped.performClick();
		assertEquals(List.of(tapped), controller.get().taps);

		// Rotated: the pages come back from saved state and still answer a tap.
		controller.recreate();
		idle();
		ViewPager again = (ViewPager) controller.get().findViewById(R.id.viewPager);
		for (int i = 0; i < again.getChildCount(); i++)
			again.getChildAt(i).performClick();
		// Each restored page reports its own tap once to the recreated activity's listener.
		assertEquals(again.getChildCount(), controller.get().taps.size());
		assertTrue(again.getChildCount() > 0);
	}

	@Test
	public void homeFeatureLayoutShowsTheStripAndMovesThroughIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout parent = new RelativeLayout(activity);
		HomeFeatureLayout strip = new HomeFeatureLayout(activity, null);
		parent.addView(strip);
		activity.setContentView(parent);
		List<GalleryItem> items = new ArrayList<GalleryItem>();
		for (String name : new String[] { "jaune", "bleu", "vert" }) {
			GalleryItem item = new GalleryItem();
			item.imageUrl = IMAGES + name + ".png";
			items.add(item);
		}
		strip.initiate(items);
		// The start message builds the strip; its children exist only once idle and layout have
		// run.
		strip.getHandlerStart().sendEmptyMessage(0);
		idle();
		layout(activity);
		ViewGroup features = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, features.getChildCount());
		int width = features.getChildAt(0).getWidth();
		// Each feature is 80% of the screen width.
		assertEquals((int) (0.8 * activity.getResources().getDisplayMetrics().widthPixels), width);
		waitFor(() -> colour((ImageView) ((ViewGroup) features.getChildAt(1)).getChildAt(0)) == BLEU);

		// Auto-advance: this message scrolls to the second feature, then each 5000 ms moves one
		// on, wrapping from the third back to the first.
		strip.getHandlerTimer().sendEmptyMessage(0);
		assertEquals(width, scrolled(strip));
		idleFor(5000);
		assertEquals(2 * width, scrolled(strip));
		idleFor(5000);
		assertEquals(0, scrolled(strip));

		// Swiping to the previous feature from the first wraps to the third, and to the next from
		// the third wraps to the first.
		fling(strip, -1);
		assertEquals(2 * width, scrolled(strip));
		fling(strip, 1);
		assertEquals(0, scrolled(strip));
		fling(strip, 1);
		assertEquals(width, scrolled(strip));

		// Two thirds of the way toward the third feature, a tap with no movement snaps the strip
		// to the nearest feature.
		strip.scrollTo(2 * width - width / 3, 0);
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals(2 * width, scrolled(strip));
	}

	/**
	 * Depth-first search in child order for the first ImageView; null when there is none.
	 */
	private static ImageView firstImage(View view) {
		if (view instanceof ImageView)
			return (ImageView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
			if (image != null)
				return image;
		}
		return null;
	}

	/** Where the strip's scroll ends once its animation is over. */
	private static int scrolled(HomeFeatureLayout strip) {
		// Lets the scroller animation run, then applies its position, which drawing would
		// otherwise do.
		idleFor(1000);
		strip.computeScroll();
		return strip.getScrollX();
	}

	/** A quick swipe: to the left for the next feature (1), to the right for the previous one (-1). */
	private static void fling(View view, int direction) {
		// The finger moves 30 px every 10 ms and lifts 100 px from its start after 40 ms; with
		// direction 1 it goes from x 200 to 100, with -1 to 300.
		long now = SystemClock.uptimeMillis();
		float x = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int i = 1; i <= 3; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x - direction * 30 * i, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x - direction * 100, 50, 0));
	}
}
