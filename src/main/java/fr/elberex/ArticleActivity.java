/*
 * Shows one article fetched as JSON from the "url" intent extra and renders it in a WebView, using
 * an HTML asset template chosen by the "type" extra: brève, video, portfolio or plain article.
 * onCreate picks the layout and starts GetDataTask. The task stores the parsed Article and signals
 * refreshHeadlineHandler, which calls refreshHeadlineData on the main thread to fill the template
 * and reveal the page. The zoom buttons step the saved font size between 10 and 18 and re-render
 * through the same method. The share button builds a send intent once an article exists.
 */
package fr.elberex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldalia.android.util.ApiManager;

import fr.elberex.model.Article;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ArticleActivity extends RootActivity {

	/**
	 * Feed address taken from the "url" extra; refreshAction reuses it to fetch the same article
	 * again.
	 */
	private String url;

	private WebView webView;
	/**
	 * Text size put in place of SIZE_FONT. It is read from and written to the "articleFontSize"
	 * preference, defaults to 12, and the zoom listeners step it by 2 within 10..18.
	 */
	private long fontSize;
	
	private boolean isVideo;
	
	private boolean isPortfolio;
	
	private boolean isBreve;

	private int theme;

	private String theHTML;

	private String xitiNombre = "3";
	private String xitiFront = "";

	private int index = 0;
	
	private String nomFiltre;
	
	/**
	 * Null until the first successful fetch. GetDataTask writes it off the main thread;
	 * refreshHeadlineData and the share listener read it.
	 */
	private Article article;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.url = this.getIntent().getStringExtra("url");
		// The "type" extra must be present, since a null value throws on equals. Only "breve",
		// "video" and "portfolio" set a flag; any other value falls through to the plain article
		// layout and template.
		final String type = this.getIntent().getStringExtra("type");
		if (type.equals("breve"))
			this.isBreve = true;
		if (type.equals("video"))
			this.isVideo = true;
		if (type.equals("portfolio"))
			this.isPortfolio = true;
		if (isVideo |isPortfolio)
			this.setContentView(R.layout.video_view);

		else
			this.setContentView(R.layout.article_view);
		
		// Video and portfolio share one layout, and each hides the icon that belongs to the other
		// kind.
		if (isPortfolio) {
			final ImageView playImageView = (ImageView) findViewById(R.id.playImageView);
			playImageView.setVisibility(View.INVISIBLE);
		}
		
		if (isVideo) {
			final ImageView loopImageView = (ImageView) findViewById(R.id.loopImageView);
			loopImageView.setVisibility(View.INVISIBLE);
		}

		final SharedPreferences settings = this.getSharedPreferences("AppPrefFile", MODE_PRIVATE);
		this.fontSize = settings.getLong("articleFontSize", 12);
		this.webView = (WebView) this.findViewById(R.id.ArticleWebView);
		this.webView.setBackgroundColor(Color.TRANSPARENT);

		final Button sendButton = (Button) this.findViewById(R.id.ButtonMail);
		sendButton.setOnClickListener(onClickSendButtonListener);

		// The field named zoomPlusButton is bound to ButtonZoomOut and gets the listener that
		// enlarges the text; zoomMinusButton is bound to ButtonZoomIn and gets the one that
		// shrinks it.
		this.zoomPlusButton = (Button) this.findViewById(R.id.ButtonZoomOut);
		this.zoomMinusButton = (Button) this.findViewById(R.id.ButtonZoomIn);

		this.zoomButtonSetVisibility();
		this.zoomMinusButton.setOnClickListener(this.onClickMinusButtonListener);
		this.zoomPlusButton.setOnClickListener(this.onClickPlusButtonListener);
		final TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(getIntent().getStringExtra("title"));

		// The page stays empty until the task's handler message triggers refreshHeadlineData.
		new GetDataTask().execute(this.url);
	}

	private View.OnClickListener onClickSendButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Nothing to share until the article has loaded.
			if (article == null)
				return;
			final Intent msg = new Intent(android.content.Intent.ACTION_SEND);
			String title = "velo-portal.example - [TITLE]";
			String body = "Retrouve cet article sur velo-portal.example en cliquant sur l'URL ci-dessous :\n[LINK]\n\n";
			// The placeholders are filled from the loaded article, and article.objectUrl becomes
			// the link in the message body.
			title = title.replace("[TITLE]", article.title);
			body = body.replace("[LINK]", article.objectUrl);
			msg.putExtra(android.content.Intent.EXTRA_TEXT, body);
			msg.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			msg.setType("message/rfc822");
			// This second setType replaces the first, so the chooser is offered text/plain.
			msg.setType("text/plain");
			ArticleActivity.this.startActivity(Intent.createChooser(msg, "Partage d'un article"));

		}
	};
	
	/**
	 * Shows both buttons, then hides the one at the current limit: minus at 10, plus at 18. Any
	 * size in between leaves both visible.
	 */
	private void zoomButtonSetVisibility() {
		this.zoomMinusButton.setVisibility(View.VISIBLE);
		this.zoomPlusButton.setVisibility(View.VISIBLE);

		if (this.fontSize == 10) {
			this.zoomMinusButton.setVisibility(View.INVISIBLE);
		}

		else {
			if (this.fontSize == 18) {
				this.zoomPlusButton.setVisibility(View.INVISIBLE);
			}
		}

	}

	private View.OnClickListener onClickMinusButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (ArticleActivity.this.fontSize == 10) {
			}

			else {
				// The checks run in ascending order, so a size lowered by one branch no longer
				// matches a later one. For example, 14 becomes 12 and the 16 and 18 checks then
				// miss, giving a single step of 2. A stored size that matches none of the values
				// is saved unchanged.
				if (ArticleActivity.this.fontSize == 12) {
					ArticleActivity.this.fontSize = 10;
					ArticleActivity.this.zoomMinusButton.setVisibility(View.INVISIBLE);
				}

				else
					ArticleActivity.this.zoomMinusButton.setVisibility(View.VISIBLE);

				if (ArticleActivity.this.fontSize == 14)
					ArticleActivity.this.fontSize = 12;

				if (ArticleActivity.this.fontSize == 16)
					ArticleActivity.this.fontSize = 14;

				if (ArticleActivity.this.fontSize == 18) {
					ArticleActivity.this.fontSize = 16;
					ArticleActivity.this.zoomPlusButton.setVisibility(View.VISIBLE);
				}

				// The new size is committed before re-rendering, so later articles open at the
				// same size.
				final SharedPreferences settings = ArticleActivity.this.getSharedPreferences("AppPrefFile", MODE_PRIVATE);

				settings.edit().putLong("articleFontSize", ArticleActivity.this.fontSize).commit();

				ArticleActivity.this.refreshHeadlineData();
			}
		}
	};

	private View.OnClickListener onClickPlusButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (ArticleActivity.this.fontSize == 18) {
			}

			else {
				// Descending order keeps each click to one step. Starting from 12, the 16 and 14
				// checks miss, 12 becomes 14, and the final 10 check misses. Checked in ascending
				// order, the same click would climb to 18.
				if (ArticleActivity.this.fontSize == 16) {
					ArticleActivity.this.fontSize = 18;
					ArticleActivity.this.zoomPlusButton.setVisibility(View.INVISIBLE);
				}
				else
					ArticleActivity.this.zoomPlusButton.setVisibility(View.VISIBLE);

				if (ArticleActivity.this.fontSize == 14)
					ArticleActivity.this.fontSize = 16;

				if (ArticleActivity.this.fontSize == 12)
					ArticleActivity.this.fontSize = 14;
				if (ArticleActivity.this.fontSize == 10) {
					ArticleActivity.this.fontSize = 12;
					ArticleActivity.this.zoomMinusButton.setVisibility(View.VISIBLE);
				}

				final SharedPreferences settings = ArticleActivity.this.getSharedPreferences("AppPrefFile", MODE_PRIVATE);

				settings.edit().putLong("articleFontSize", ArticleActivity.this.fontSize).commit();

				ArticleActivity.this.refreshHeadlineData();
			}
		}
	};
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper. Messages sent from GetDataTask's background thread are therefore handled on the UI
	 * thread.
	 */
	private Handler refreshHeadlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 means the API returned no JSON. A toast is shown, then the page is
			// re-rendered from whatever article is still held, which does nothing if none was ever
			// loaded.
			if (msg.what == 1) {
				final Context context = getApplicationContext();
				final CharSequence text = "Erreur de récupération de l'article...";
				final int duration = Toast.LENGTH_SHORT;
				final Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			ArticleActivity.this.refreshHeadlineData();

		}
	};

	/**
	 * Each branch reads a template asset, records a page view under a path for its type plus the
	 * article id, and swaps placeholder tokens with String.replace, which changes every
	 * occurrence. A template missing from the assets yields an empty page, because stringFromAsset
	 * returns "". With no article nothing is loaded and the loading panel stays as it is.
	 */
	private void refreshHeadlineData() {
		if (article != null) {
			if (this.isBreve) {
				CyclismeMagActivity.tracker.trackPageView("/Article/breve/" + article.articleId);
				theHTML = this.stringFromAsset("html/scanTemplate.html");

				theHTML = theHTML.replace("TITLE_LABEL", article.title);
				theHTML = theHTML.replace("IMAGE_URL", article.imageUrl);
				theHTML = theHTML.replace("BANNER_CODE","");
				theHTML = theHTML.replace("AUTHOR_LABEL", article.subTitle);
				theHTML = theHTML.replace("ARTICLE_INTRO", article.abstrac);
				theHTML = theHTML.replace("ARTICLE_CONTENT", article.body);
				theHTML = theHTML.replace("SIZE_FONT", ""+ fontSize);
			} else {

				if (this.isVideo) {
					theHTML = this.stringFromAsset("html/videoTemplate.html");
					CyclismeMagActivity.tracker.trackPageView("/Article/video/" + article.articleId);
					// The embed code is stripped of angle brackets and split on spaces, and the
					// loop keeps the first token starting with "src=". For <iframe src="v"
					// width="1"> the tokens are iframe, src="v" and width="1", so videoSrc becomes
					// src="v" and then href="v". With no such token, VIDEO_URL is replaced by an
					// empty string.
					final String[] comp = article.videoUrl.replaceAll("<", "").replaceAll(">", "").split(" ");

					String videoSrc = "";

					// Keep the first "src=" attribute of the embed code
					for (int i = 0; i < comp.length; i++) {
						videoSrc = comp[i];

						// Setting i to comp.length ends the loop while keeping the matched token.
						if (videoSrc.startsWith("src="))
							i = comp.length;
						else
							videoSrc = "";

					}

					videoSrc = videoSrc.replace("src=", "href=");
					theHTML = theHTML.replace("TITLE_LABEL", article.title);
					theHTML = theHTML.replace("IMAGE_URL", article.imageUrl);
					// In this branch the raw embed code itself fills BANNER_CODE.
					theHTML = theHTML.replace("BANNER_CODE", article.videoUrl);
					theHTML = theHTML.replace("VIDEO_URL", videoSrc);
					theHTML = theHTML.replace("AUTHOR_LABEL", article.subTitle);
					theHTML = theHTML.replace("ARTICLE_INTRO", article.abstrac);
					theHTML = theHTML.replace("ARTICLE_CONTENT", article.body);
					theHTML = theHTML.replace("SIZE_FONT", ""+ fontSize);

				} else {
					if (isPortfolio) {
						CyclismeMagActivity.tracker.trackPageView("/Article/portfolio/" + article.articleId);
						this.theHTML = this.stringFromAsset("html/videoTemplate.html");
						
						// VIDEO_URL becomes a link to the "portfolio:" pseudo-URL, which the
						// WebViewClient set below intercepts instead of loading.
						theHTML = theHTML.replace("VIDEO_URL", "href=\"portfolio:\"");

						theHTML = theHTML.replace("TITLE_LABEL", article.title);
						theHTML = theHTML.replace("IMAGE_URL", article.imageUrl);
						theHTML = theHTML.replace("AUTHOR_LABEL", article.subTitle);
						theHTML = theHTML.replace("ARTICLE_INTRO", article.abstrac);
						theHTML = theHTML.replace("ARTICLE_CONTENT", article.body);
						theHTML = theHTML.replace("SIZE_FONT", ""+ fontSize);
						
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient() {
						    @Override
						    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						            if(url.startsWith("portfolio:")) {
						            	showPortfolio();
						            }
						        return true;
						    }
						});
					} else {
						CyclismeMagActivity.tracker.trackPageView("/Article/article/" + article.articleId);
						theHTML = this.stringFromAsset("html/articleTemplate.html");

						theHTML = theHTML.replace("TITLE_LABEL", article.title);
						theHTML = theHTML.replace("IMAGE_URL", article.imageUrl);
						theHTML = theHTML.replace("BANNER_CODE","");
						theHTML = theHTML.replace("AUTHOR_LABEL", article.subTitle);
						theHTML = theHTML.replace("ARTICLE_INTRO", article.abstrac);
						theHTML = theHTML.replace("ARTICLE_CONTENT", article.body);
						theHTML = theHTML.replace("SIZE_FONT", ""+ fontSize);
					}
				}
			}
			// Using the asset folder as base URL lets relative paths in the template resolve
			// against the html assets.
			this.webView.loadDataWithBaseURL("file:///android_asset/html/", this.theHTML, "text/html", "utf-8", null);

			this.hideLoad();
		}
	}
	/**
	 * Hands the article to PortfolioActivity through the selectedArticle field of the object
	 * returned by CyclismeMagActivity.getContext(), not through the intent. The field is set
	 * before startActivity is called.
	 */
	public void showPortfolio() {
		
		final CyclismeMagActivity context = CyclismeMagActivity.getContext();
		context.selectedArticle = this.article;
		final Intent intent = new Intent(this, PortfolioActivity.class);
		startActivity(intent);
		
	}
	// Assets ///////////////////////////////////////////////////////////////

	@Override
	public String stringFromAsset(final String path) {
		// Returns "" when the asset cannot be opened or read, so callers get an empty template
		// rather than an exception.
		String s = "";
		try {
			final InputStream is = getApplication().getResources().getAssets().open(path);
			s = inputStreamAsString(is);
		}

		catch (final IOException e) {

		}
		return s;
	}

	// Converts a given InputStream to String
	@Override
	public String inputStreamAsString(final InputStream stream) throws IOException {
		String line = "";
		final StringBuilder stringBuilder = new StringBuilder();
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		// Each line is appended with "\n", so a non-empty result always ends with a newline. The
		// loop also stops as soon as ready() reports no input available without blocking. Closing
		// the reader closes the stream too.
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line + "\n");
			if (!bufferedReader.ready())
				break;
		}

		bufferedReader.close();
		return stringBuilder.toString();
	}

	// Loading ///////////////////////////////////////////////////////////////

	protected void showLoad() {
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.loading_message)).setText("Chargement des données...");
		// The old page is cleared and the WebView hidden, so the loading panel shows alone until
		// hideLoad.
		this.webView.clearView();
		this.webView.setVisibility(View.GONE);

	}

	protected void hideLoad() {

		// configureBtn is an empty hook here that subclasses can override to adjust buttons after
		// each render.
		configureBtn();
		
		findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
		this.webView.setVisibility(View.VISIBLE);
	}
	
	private Button zoomMinusButton;
	private Button zoomPlusButton;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_news, menu);
		return true;
	}

	protected void configureBtn() {
		// do nothing
	}
	
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		// The ifs are independent and the item is always passed on to the superclass. Refresh here
		// only shows the loading panel; no fetch is started in this method.
		if (item.getItemId() == R.id.apropos) this.showDialog(DIALOG_APROPOS);
		if (item.getItemId() == R.id.refresh) this.showLoad();
		if (item.getItemId() == R.id.quit) this.showDialog(DIALOG_QUITTER);	

		return super.onMenuItemSelected(featureId, item);
	}
	
	private void configureView() {
		// do nothing
	}

	@Override
	protected void onResume() {
		// configureView is an empty hook, run before the superclass's onResume.
		this.configureView();
		super.onResume();
	}

	@Override
	public void refreshAction() {
		new GetDataTask().execute(this.url);
	}

	protected class GetDataTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			// Runs off the main thread. theHTML is cleared, and article is replaced only when JSON
			// came back, so a failed refresh keeps the earlier article. The message carries 1 for
			// failure and 0 for success.
			final JSONObject json = ApiManager.callAPI(params[0], "");
			theHTML = "";
			if (json != null) {
				article = Article.getArticleWithJSON(json);
			}
			refreshHeadlineHandler.sendEmptyMessage(json == null ? 1 : 0);
			
			return null;
		}

		/**
		 * Rendering happens through the handler, so nothing is left to do here.
		 */
		@Override
		protected void onPostExecute(final Void t) {
			super.onPostExecute(null);
		}
	}
}
