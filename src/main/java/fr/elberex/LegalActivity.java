/*
 * Shows a remote legal-notice page in a WebView, with a loading overlay that showLoad puts up in
 * place of the page and hideLoad takes down. The options menu opens the about or quit dialog, or
 * puts up the overlay for refresh, and always passes the item on to the base class. refreshAction
 * reloads the page and takes the overlay down.
 */
package fr.elberex;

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

public class LegalActivity extends RootActivity  {
	
	private WebView webView;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {	
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_view);
        
		webView = (WebView)findViewById(R.id.ArticleWebView);
		webView.loadUrl("http://www.news-portal.example/includes/mobile/services/mentions_legales.html");
       
    }
    
    /**
     * Reads an asset as text. The result stays empty when opening or reading the asset throws an
     * IOException, since str is only assigned after a full read.
     */
    public String stringFromAsset(String path){
		String str = "";
		try{
			InputStream ims = getApplication().getResources().getAssets().open(path);
			str = inputStreamAsString(ims);
		}catch(IOException e){
			return str;
		}
		return str;
	}
	
	public String inputStreamAsString(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			// Each line gets a newline appended, so the text ends with one even when the stream
			// does not.
			sb.append(line+"\n");
			if (!br.ready()) {
				break;
			}
		}
		br.close();
		return sb.toString();
	}
    
    protected void showLoad(){
    	findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
        
		((TextView)findViewById(R.id.loading_message)).setText("Chargement des données...");
		
		// The page is cleared and hidden until hideLoad shows the web view again.
		webView.clearView();
		webView.setVisibility(View.GONE);
    }

    @Override
    public void refreshAction() {
    	// reload only starts loading, so the overlay is removed right away rather than when the
    	// page finishes.
    	webView.reload();
    	hideLoad();
    }

    protected void hideLoad(){
    	findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_news, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	if (item.getItemId() == R.id.apropos)
        	showDialog(DIALOG_APROPOS);
    	if (item.getItemId() == R.id.refresh)
    		showLoad();
    	
    	if (item.getItemId() == R.id.quit)
        	showDialog(DIALOG_QUITTER);
    	return super.onMenuItemSelected(featureId, item);
    }
    
    @Override 
	protected void onResume(){
		super.onResume();
	}

}
