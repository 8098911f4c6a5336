package tracking;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's page-view tracker (stubs/): it sends nothing anywhere; it
 * keeps each page path it is given and logs it, so a run shows which pages were tracked.
 */
public class PageViewTracker {

	public final List<String> pages = new ArrayList<String>();

	public void trackPageView(String page) {
		pages.add(page);
		Log.i("PageViewTracker", page);
	}
}
