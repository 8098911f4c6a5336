/*
 * Wraps one menu row view and sets its title label from an Article's title. The label is found in
 * the row on first use and cached in titleLabel afterwards.
 */
package fr.elberex;

import android.view.View;

import com.taldalia.android.MPLabel;

import fr.elberex.model.Article;

public class MenuViewCell {
	
	public MPLabel titleLabel;
	public View row;

	public MenuViewCell(View row) {
		this.row = row;
	}

	public void populateFrom(Article article) {
		String titre = article.title;
        getTitleLabel().setText(titre);
	}


	public MPLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = (MPLabel) row.findViewById(R.id.TitleTextView);
		}
		return titleLabel;
	}
	
}
