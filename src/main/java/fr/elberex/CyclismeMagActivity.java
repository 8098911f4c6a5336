package fr.elberex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import fr.elberex.model.Article;
import tracking.PageViewTracker;

/**
 * The program's start: the five tabs (Actu, Fil info, En images, Résultats, Skoda) above their
 * buttons. A tab's fragment is made the first time it is shown and kept, hidden, while another
 * tab is shown.
 */
public class CyclismeMagActivity extends RootActivity {

	/** The page-view tracker every screen reports to, started once. */
	public static PageViewTracker tracker;

	private static CyclismeMagActivity context;

	/** The portfolio article that PortfolioActivity shows. */
	public Article selectedArticle;

	private static final int[] TAB_BUTTONS = { R.id.ButtonHome, R.id.ButtonFilInfo, R.id.ButtonGalleries,
			R.id.ButtonResults, R.id.ButtonSkoda };
	private final Fragment[] tabs = new Fragment[TAB_BUTTONS.length];
	private int currentTab = -1;
	private static final String TAB_TAG = "tab";

	public static CyclismeMagActivity getContext() {
		return context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		if (tracker == null)
			tracker = new PageViewTracker();
		setContentView(R.layout.main);
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			final int tab = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		// After a rotation the FragmentManager has restored the tabs that were added: take them
		// back by their tags and show the tab that was current.
		if (savedInstanceState != null)
			for (int i = 0; i < tabs.length; i++)
				tabs[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
		showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(TAB_TAG));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAB_TAG, currentTab);
	}

	private void showTab(int tab) {
		if (tab == currentTab)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every other tab is hidden: restored fragments all come back shown.
		for (int i = 0; i < tabs.length; i++)
			if (i != tab && tabs[i] != null) {
				transaction.hide(tabs[i]);
				findViewById(TAB_BUTTONS[i]).setSelected(false);
			}
		if (tabs[tab] == null) {
			tabs[tab] = tab == 0 ? new HomeFragment() : tab == 1 ? new FilInfoFragment()
					: tab == 2 ? new EnImageFragment() : tab == 3 ? new ResultatsFragment() : new SkodaFragment();
			transaction.add(R.id.mainLayout, tabs[tab], TAB_TAG + tab);
		} else
			transaction.show(tabs[tab]);
		transaction.commit();
		findViewById(TAB_BUTTONS[tab]).setSelected(true);
		currentTab = tab;
	}
}
