/*
 * Shows a fixed map image in a WebView under the title "Carte", with menu entries for the about
 * dialog, refresh and quit. Choosing refresh calls showLoad, which shows the loading panel and
 * hides the web view. refreshAction reloads the page and calls hideLoad to show the web view
 * again. stringFromAsset reads a packaged asset into text through inputStreamAsString, one line at
 * a time. onResume only defers to the parent activity.
 */
package fr.elberex;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Classe affichant la carte du Tour de France.
 */
public class TDFCarteActivity extends RootActivity
{
    /**
     * Set in onCreate and used by showLoad, hideLoad and refreshAction, so none of those can run
     * before onCreate.
     */
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_view);
        TextView titleView = ((TextView) findViewById(R.id.titleView));
        titleView.setText("Carte");
        this.webView = (WebView) findViewById(R.id.ArticleWebView);
        this.webView.loadUrl("http://www.media.example/includes/cyclisme/tour-de-france/carte-generique.jpg");
    }

    @Override
    public String stringFromAsset(String asset)
    {
        String data = "";
        InputStream is;
        try
        {
            // Any IOException, such as an asset that does not exist, is swallowed, and the caller
            // gets the initial empty string instead.
            AssetManager am = getApplication().getResources().getAssets();
            is = am.open(asset);
            // inputStreamAsString closes the reader, which also closes this stream, so there is
            // nothing left to release here.
            data = inputStreamAsString(is);
        }
        catch (IOException e)
        {
        }
        return data;
    }

    @Override
    public String inputStreamAsString(InputStream stream)
            throws IOException
    {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        do
        {
            String line = br.readLine();
            if (line != null)
            {
                // Every line read gets a newline appended, so the result ends with a newline even
                // when the source does not.
                sb.append(line + "\n");
            }
            else
            {
                break;
            }
        }
        while (br.ready());
        // Closing the BufferedReader closes the wrapped InputStreamReader and the stream passed
        // in.
        br.close();
        return sb.toString();
    }

    protected void showLoad()
    {
        findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loading_message)).setText("Chargement des données...");
        // The page is cleared before the view is hidden, so stale content is not shown when
        // hideLoad makes it visible again.
        webView.clearView();
        webView.setVisibility(View.GONE);
    }

    @Override
    public void refreshAction()
    {
        webView.reload();
        // WebView.reload returns before the page has loaded, so the loading panel is hidden as
        // soon as the reload is started.
        hideLoad();
    }

    protected void hideLoad()
    {
        findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // The ids are tested with separate ifs, and the superclass handler still runs for every
        // item, whether or not it matched here.
        if (item.getItemId() == R.id.apropos)
        {
            showDialog(DIALOG_APROPOS);
        }
        if (item.getItemId() == R.id.refresh)
        {
            // Refresh only switches to the loading state here and does not reload the page by
            // itself.
            showLoad();
        }
        if (item.getItemId() == R.id.quit)
        {
            showDialog(DIALOG_QUITTER);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
