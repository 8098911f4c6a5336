package fr.elberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.taldalia.android.util.ImageLoader;

import server.FeedServer;

/** Runs the app as it runs from its start, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	@BeforeClass
	public static void startFeeds() throws Exception {
		FeedServer.start();
	}

	/**
	 * The app's static state starts as in a new process: Home and Skoda fetch their pages anew, and
	 * the image loader has no download of an earlier test pending.
	 */
	@Before
	public void newProcess() throws Exception {
		clear(HomeFragment.class, "models");
		clear(SkodaFragment.class, "models");
		clear(ImageLoader.class, "_instance");
	}

	private static void clear(Class<?> type, String staticField) throws Exception {
		Field field = type.getDeclaredField(staticField);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** How many requests for this URL (without its scheme) the feed stand-in has had. */
	protected static int requests(String url) {
		synchronized (FeedServer.requests) {
			return Collections.frequency(FeedServer.requests, url);
		}
	}

	protected static CyclismeMagActivity start() {
		CyclismeMagActivity activity = Robolectric.buildActivity(CyclismeMagActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Taps a tab button of the start screen and gives the tab's view, the one now shown. */
	protected static View tab(CyclismeMagActivity activity, int button) {
		activity.findViewById(button).performClick();
		idle();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mainLayout);
		View shown = null;
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(null, shown);
				shown = tabs.getChildAt(i);
			}
		assertTrue(activity.findViewById(button).isSelected());
		return shown;
	}

	/** Starts the screen that the given one asked for, with its intent, and waits while it shows its loading panel. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, intent).setup().get();
		waitForLoad(next);
		return next;
	}

	/** Waits while the screen shows its loading panel, if it has one. */
	protected static void waitForLoad(Activity screen) {
		View loading = screen.findViewById(R.id.LinearLayoutLoading);
		waitFor(() -> loading == null || loading.getVisibility() == View.GONE);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets background work end, running what it posts to the main thread, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lays the screen out on a 360 x 640 window, so that lists make their rows. */
	protected static View layout(Activity activity) {
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 360, 640);
		return window;
	}

	/** The texts that the view shows, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The colour at the middle of the picture an ImageView shows, or 0 while it shows none. */
	protected static int colour(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
			return 0;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Does the action and waits until the list's adapter tells of new data, as the end of a fetch
	 * does, so that no fetch of this test ends in the next one.
	 */
	protected static void waitForNewData(ListView list, Runnable action) {
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		action.run();
		waitFor(() -> changes[0] > 0);
	}

	/** Pulls the list down and checks that its refresh fetches the URL (without its scheme) once more. */
	protected static void pullRefetches(ListView list, String url) {
		int before = requests(url);
		waitForNewData(list, () -> pull(list));
		assertEquals(before + 1, requests(url));
	}

	/** A finger pulling the view down by 300 px from its top. */
	protected static void pull(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 305, 0));
	}
}
