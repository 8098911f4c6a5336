/*
 * Holds one list row and looks up its child views lazily, so each findViewById runs once per row
 * unless the view was not found. populateFrom fills the row from an Article. Brèves get text only;
 * other items also get a thumbnail placeholder and type icons.
 */
package fr.elberex;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.android.MPLabel;

import fr.elberex.model.Article;

public class ArticleViewCell {
  public View row;
  
  public MPLabel sportLabel;
  public MPLabel titleLabel;
  public ImageView thumbView;
  public ImageView videoIcon;
  public ImageView imageIcon;
  public MPLabel abstracLabel;
  public Button leader1Button;
  public Button leader2Button;
  public Button leader3Button;
  public TextView cartouche;
  public LinearLayout chapoLayout;

  public ArticleViewCell(final View row) {
    this.row = row;
  }

  public void populateFrom(Article article) {
	  
	// Line breaks become spaces and italic tags are dropped, so "A<br/>B <i>C</i>" shows as "A B
	// C". The abstract gets the same cleanup.
	String val = article.title.replaceAll("<br/>", " ");
	val = val.replaceAll("<i>", "");
	val = val.replaceAll("</i>", "");
    getTitleLabel().setText(val);
    
    val = article.abstrac.replaceAll("<br/>", " ");
	val = val.replaceAll("<i>", "");
	val = val.replaceAll("</i>", "");
    getAbstracLabel().setText(val);
    
	getSportLabel().setText(article.sport.toUpperCase());
    
    // For brèves, the thumbnail, its tag and both icons stay as the row's previous use left them.
    if (!article.isBreve) {
    	final String thumbUrl = article.thumbUrl;
  	
  	    // Show the placeholder and keep the thumbnail URL in the view's tag
      getThumbImageView().setImageResource(R.drawable.placeholder);
  	  getThumbImageView().setTag(thumbUrl);
  	
  	  // The video and portfolio icons are toggled independently, so an item flagged as both shows
  	  // both.
  	  if (article.isVideo)
  		  getVideoIcon().setVisibility(View.VISIBLE);
  	  else
  		  getVideoIcon().setVisibility(View.GONE);
  	  
  	  if (article.isPortFolio)
  		  getImageIcon().setVisibility(View.VISIBLE);
  	  else
  		  getImageIcon().setVisibility(View.GONE);
    }
  }
  
 
  // all getters
  
  public MPLabel getSportLabel() {
	 // Each getter looks its view up on first use and returns the cached reference afterwards.
	 if (sportLabel == null) {
      sportLabel = (MPLabel) row.findViewById(R.id.sportTextView);
	 }
     return sportLabel;
  }
  
  public MPLabel getTitleLabel() {
	 if (titleLabel == null) {
		  titleLabel=(MPLabel)row.findViewById(R.id.TitleTextView);
	 }
	 return titleLabel;
  }
  
  public ImageView getThumbImageView() {
	 if (thumbView==null) {
		 thumbView =(ImageView)row.findViewById(R.id.ThumbImage);
	 }
	 return thumbView;
  }
  public MPLabel getAbstracLabel() {
	 if (abstracLabel==null) {
		 abstracLabel =(MPLabel)row.findViewById(R.id.AbstractTextView1);
	 }
	 return abstracLabel;
  }
  public ImageView getVideoIcon() {
	 if (videoIcon==null) {
		 videoIcon =(ImageView)row.findViewById(R.id.PlayImageView);
	 }
	 return videoIcon;
  }
  public ImageView getImageIcon() {
    if (imageIcon==null) {
    	imageIcon =(ImageView)row.findViewById(R.id.LoopImageView);
    }
    return imageIcon;
  }
  
  public TextView getCartouche() {
	  return cartouche;
  }
}
