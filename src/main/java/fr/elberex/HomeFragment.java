/*
 * Builds the home screen: a pull-to-refresh article list, a slider with page dots and captions
 * handed to the article adapter, a hidden section menu, an info button and a banner. GetDataTask
 * fetches the feed JSON, the optional menu JSON and the live data off the main thread. Its
 * onPostExecute then refills the static lists the adapters wrap and resets the slider. The first
 * view starts a fetch; pulling the list refetches the current section, and a menu choice switches
 * currentURL and fetches it. Because the lists are static, a recreated view shows them without
 * refetching.
 */
package fr.elberex;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.markupartist.android.widget.PullToRefreshListView;
import com.taldalia.android.Application;
import com.taldalia.android.util.ApiManager;
import com.taldalia.android.util.GalleryImageAdapter;
import com.taldalia.android.util.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import fr.elberex.model.Article;
import fr.elberex.model.ArticlesAdapter;
import fr.elberex.model.MenuAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Ids of the image views in each row that ThumbnailAdapter fills, using the application's
     * cache.
     */
    private static final int[] THUMB_IDS = {R.id.ThumbImage};
    private PullToRefreshListView listView;
    private ListView menuListView;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private TextView categorieTextView;
    private TextView headerTextView;
    private RelativeLayout leaderView;
    /**
     * Static, so the fetched lists are shared by every instance of this fragment and outlive each
     * view. The adapters wrap these same list objects, which is why GetDataTask clears and refills
     * them in place.
     */
    private static ArrayList<Article> models;
    private static ArrayList<Article> menuItems;
    /**
     * Holds the Article behind each slide at the same index as sliders, so the pager position
     * picks the article to open.
     */
    private static ArrayList<Article> sliderArticle;
    /**
     * Whether the section menu is open; the rubrique button's pressed look mirrors it.
     */
    private boolean isRubriqueVisible;
    private static ArrayList<GalleryItem> sliders;
    Button rubriqueButton;
    View v;
    /**
     * Section feed used by pull-to-refresh; it starts at the front page and becomes the link of
     * each menu entry chosen.
     */
    String currentURL = URL;
    /**
     * These fields receive the background fetch results and are read by onPostExecute. A fetch
     * that skips the menu leaves menuJson from an earlier fetch, which then refills menuItems
     * again.
     */
    JSONObject json;
    JSONObject menuJson;
    String liveData;

    static final String URL = "http://news.example/includes/iphone/frontpage/frontpage_310.json";
    static final String MENU_URL = "http://news.example/includes/iphone/frontpage/frontpage_menu.json";
    static final String LIVE_URL = "http://api.example/decrypt.php?url=http://results.example/includes/live/directs/feed.xml";

    /**
     * Builds one slide page: a centred progress bar and the slide's thumbnail, with the image
     * added last so it draws above the bar. Tapping the page opens the article of the pager's
     * current slide.
     */
    public View getView(int pos) {
        RelativeLayout v = new RelativeLayout(getActivity());
        v.setLayoutParams(new Gallery.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.setGravity(Gravity.CENTER);

        LinearLayout linearLayoutImage = new LinearLayout(getActivity());
        linearLayoutImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayoutImage.setGravity(Gravity.CENTER);
        ImageView img = new ImageView(getActivity());
        ImageLoader.getInstance().load(img, sliders.get(pos).thumbUrl, false, false);
        img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayoutImage.addView(img);

        LinearLayout linearLayoutProgress = new LinearLayout(getActivity());
        linearLayoutProgress.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayoutProgress.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayoutProgress.addView(progressBar);

        v.addView(linearLayoutProgress);
        v.addView(linearLayoutImage);
        v.setBackgroundColor(Color.GREEN);
        v.setOnClickListener(onClickListener);
        return v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picks the article from the pager's current page rather than the clicked view; the
            // extras are its type, its link and its sport, the last sent as the title.
            int position = viewPager.getCurrentItem();
            Article s = sliderArticle.get(position);
            Intent i = new Intent(v.getContext(), ArticleActivity.class);
            i.putExtra("type", s.type);
            i.putExtra("url", s.link);
            i.putExtra("title", s.sport);
            getActivity().startActivity(i);
        }
    };


    @Override
    protected void loadBannerAd() {
        // Does nothing when there is no banner view; onCreateView calls initBannerView just before
        // this.
        if (mBannerView != null) {
            mBannerView.loadAd(0, "your-page-id", 0, true, "", bannerResponseHandler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.home_fragment, container, false);


        listView = (PullToRefreshListView) v.findViewById(R.id.list);
        menuListView = (ListView) v.findViewById(R.id.menuListView);


        // Inflated without a parent so it can be handed to ArticlesAdapter as its leaderView; the
        // slider, page dots and caption texts are looked up inside it.
        leaderView = (RelativeLayout) inflater.inflate(R.layout.swipper_item, null);

        viewPager = (ViewPager) leaderView.findViewById(R.id.swipeView);
        pageIndicator = (CirclePageIndicator) leaderView.findViewById(R.id.pageIndicator);
        categorieTextView = (TextView) leaderView.findViewById(R.id.categoryTextView);
        headerTextView = (TextView) leaderView.findViewById(R.id.headerTextView);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refetches only the current section and the live data; the null argument skips
                // the menu request.
                new GetDataTask().execute(currentURL, null, LIVE_URL);
            }
        });
        // The fetch happens on first creation, or while the lists are still empty (a fetch failed
        // or was dropped). Later views reuse the cached static lists without refetching.
        if (models == null || models.isEmpty()) {
            models = new ArrayList<Article>();
            sliderArticle = new ArrayList<Article>();
            sliders = new ArrayList<GalleryItem>();
            menuItems = new ArrayList<Article>();
            new GetDataTask().execute(URL, MENU_URL, LIVE_URL);
        }
        // Each adapter is built on the static list itself, so the refills done later in
        // GetDataTask show through it.
        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(v.getContext(), sliders);
        galleryAdapter.onClickListener = onClickListener;

        viewPager.setAdapter(galleryAdapter);
        pageIndicator.setViewPager(viewPager);

        ArticlesAdapter articlesAdapter = new ArticlesAdapter(v.getContext(), models);
        articlesAdapter.leaderView = leaderView;

        ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(getActivity(),
                articlesAdapter,
                ((Application) getActivity().getApplication()).getCache(),
                THUMB_IDS
        );

        listView.setAdapter(thumbAdapter);

        MenuAdapter adapter = new MenuAdapter(v.getContext(), menuItems);
        menuListView.setAdapter(adapter);


        Button infoButton = (Button) v.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(v.getContext(), LegalActivity.class);
                getActivity().startActivity(i);
            }
        });

        rubriqueButton = (Button) v.findViewById(R.id.rubriqueButton);
        // Consuming ACTION_DOWN lets the listener receive the matching ACTION_UP. The menu toggles
        // on UP, and setPressed keeps the button looking pressed while the menu is open.
        rubriqueButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View button, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    result = true;
                    if (isRubriqueVisible) {
                        isRubriqueVisible = false;
                        menuListView.setVisibility(View.GONE);
                        button.setPressed(isRubriqueVisible);
                    } else {
                        isRubriqueVisible = true;
                        menuListView.setVisibility(View.VISIBLE);
                        button.setPressed(isRubriqueVisible);
                    }

                }

                return result;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View parentView, int pos, long id) {
                Article s = (Article) l.getItemAtPosition(pos);
                // A live row opens the live screen with the raw live data from the last fetch.
                // Other rows open the article, but only when the click came from the article list.
                if ("live".equals(s.type)) {
                    Intent i = new Intent(v.getContext(), LiveActivity.class);
                    i.putExtra("liveData", liveData);
                    i.putExtra("url", LIVE_URL);
                    getActivity().startActivity(i);
                } else {
                    if (l == listView) {
                        Intent i = new Intent(v.getContext(), ArticleActivity.class);
                        i.putExtra("type", s.type);
                        i.putExtra("url", s.link);
                        i.putExtra("title", s.sport);
                        getActivity().startActivity(i);
                    }
                }
            }
        });


        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View parentView, int pos, long id) {
                // Closes the menu and loads the chosen section's link. Only the feed and the live
                // data are fetched, so the menu entries stay as they were.
                Article s = (Article) l.getItemAtPosition(pos);
                menuListView.setVisibility(View.GONE);
                isRubriqueVisible = false;
                rubriqueButton.setPressed(isRubriqueVisible);
                currentURL = s.link;
                new GetDataTask().execute(currentURL, null, LIVE_URL);
            }
        });

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Parents are blocked from intercepting only while a drag is in progress.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        viewPager.requestDisallowInterceptTouchEvent(true);
                        // Keep parents from intercepting touches while dragging
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Shows the slide's sport as the category and the article title as the header, because
            // GetDataTask stores them in title and comment. Both texts are cleared while there are
            // no slides.
            @Override
            public void onPageSelected(int position) {
                if (sliders.size() > 0) {
                    GalleryItem i = sliders.get(position);
                    categorieTextView.setText(i.title);
                    headerTextView.setText(i.comment);
                } else {
                    categorieTextView.setText("");
                    headerTextView.setText("");
                }

            }
        });
        // Fills the captions for page 0 directly instead of waiting for a page change to be
        // reported.
        viewPager.setCurrentItem(0);
        onPageSelected(viewPager.getCurrentItem());

        initBannerView(v);
        loadBannerAd();

        return v;
    }

    /**
     * Same logic as the page listener, called after the pager is reset. An empty slide list clears
     * both texts, so it can run before any slide has arrived.
     */
    public void onPageSelected(int position) {
        if (sliders.size() > 0) {
            GalleryItem i = sliders.get(position);
            categorieTextView.setText(i.title);
            headerTextView.setText(i.comment);
        } else {
            categorieTextView.setText("");
            headerTextView.setText("");
        }
    }

    /**
     * Takes three URLs: the feed, always fetched, then the menu and the live data, each skipped
     * when null. doInBackground only stores raw results in the fragment's fields. Every list
     * change happens in onPostExecute on the main thread, where the adapters read the lists.
     */
    protected class GetDataTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            json = ApiManager.callAPI(args[0], "");
            if (args[1] != null)
                menuJson = ApiManager.callAPI(args[1], "");
            if (args[2] != null)
                liveData = ApiManager.callData(args[2], "");
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            // A fetch that ends after its fragment is gone (the phone turned, the app closed) is
            // dropped, so that no list changes behind the views of the fragment in its place.
            if (!isAdded())
                return;
            if (json != null) {
                try {
                    // The slide lists are cleared only once the slider array is found, so a
                    // response without one keeps the earlier slides. Each entry fills both lists
                    // at the same index, its sport becoming the slide title and its title the
                    // comment.
                    JSONArray jsondata = json.getJSONArray("slider");
                    sliders.clear();
                    sliderArticle.clear();
                    for (int i = 0; i < jsondata.length(); i++) {
                        JSONObject object = jsondata.getJSONObject(i);
                        Article a = Article.getArticleWithJSON(object);
                        GalleryItem g = new GalleryItem();
                        g.imageUrl = a.thumbUrl;
                        g.title = a.sport;
                        g.link = a.link;
                        g.comment = a.title;
                        sliders.add(g);
                        sliderArticle.add(a);
                    }
                } catch (JSONException e) {
                }
                try {
                    // Likewise, a response without a feature array leaves the old rows in place.
                    JSONArray jsondata = json.getJSONArray("feature");
                    models.clear();
                    for (int i = 0; i < jsondata.length(); i++) {
                        JSONObject object = jsondata.getJSONObject(i);
                        Article a = Article.getArticleWithJSON(object);
                        models.add(a);
                    }
                } catch (JSONException e) {

                }
            }
            if (liveData != null) {
                try {
                    JSONObject object = new JSONObject(liveData);
                    // Reads the race's name, place and profile image into a row marked live. A
                    // missing key skips the update before any removal, so an earlier live row
                    // stays.
                    object = object.getJSONObject("SPORTS.COM").getJSONObject("LIVE").getJSONObject("RACE");
                    Article a = new Article();
                    a.sport = object.getString("NAME");
                    a.title = object.getString("PLACE");
                    a.thumbUrl = object.getString("PROFIL");
                    a.abstrac = "";
                    a.type = "live";
                    // The live entry goes in as the second row, or as the only row when there are
                    // no features. A live row left by an earlier fetch is taken out first.
                    for (int i = models.size() - 1; i >= 0; i--)
                        if ("live".equals(models.get(i).type))
                            models.remove(i);
                    // For features [A, B, C] the list becomes [A, live, B, C]; for no features it
                    // is just [live].
                    if (models.size() > 0)
                        models.add(1, a);
                    else
                        models.add(a);
                } catch (JSONException e) {
                }
            }

            if (menuJson != null) {
                try {
                    // Each list_cover entry becomes a menu row carrying only a title and a link.
                    JSONArray jsondata = menuJson.getJSONArray("list_cover");
                    menuItems.clear();
                    for (int i = 0; i < jsondata.length(); i++) {
                        JSONObject object = jsondata.getJSONObject(i);
                        Article a = new Article();
                        a.title = object.getString("cover_name");
                        a.link = object.getString("link");
                        menuItems.add(a);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Rebuilds the slider's pages from the new slides, returns to the first one and
            // refreshes its header texts, then ends the pull-to-refresh indicator.
            viewPager.setAdapter(viewPager.getAdapter());
            viewPager.setCurrentItem(0);
            onPageSelected(viewPager.getCurrentItem());
            listView.onRefreshComplete();
            ((BaseAdapter) menuListView.getAdapter()).notifyDataSetChanged();
            super.onPostExecute(null);
        }
    }
}
