package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.elberex.CyclismeMagActivity;
import fr.elberex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.FeedServer;

/**
 * The start command (see the README): starts the feed stand-in, launches CyclismeMagActivity under
 * Robolectric, waits until the front page and its pictures have loaded, prints the texts on the
 * screen and writes a picture of the window to target/start.png. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		FeedServer.start();
		CyclismeMagActivity activity = Robolectric.buildActivity(CyclismeMagActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		long deadline = System.currentTimeMillis() + 20000;
		while (!loaded(window) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
			window.layout(0, 0, window.getWidth(), window.getHeight());
			Thread.sleep(50);
		}
		printTexts(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: " + png.getAbsolutePath());
	}

	/** The front page's rows are in and every picture on screen has come. */
	private static boolean loaded(View window) {
		ListView list = (ListView) window.findViewById(R.id.list);
		return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& list.getChildCount() > 1 && picturesIn(window);
	}

	private static boolean picturesIn(View view) {
		if (view instanceof ImageView && view.isShown())
			return ((ImageView) view).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (!picturesIn(((ViewGroup) view).getChildAt(i)))
					return false;
		return true;
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
