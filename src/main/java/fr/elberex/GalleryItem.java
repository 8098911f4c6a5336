/*
 * Carries one gallery image: its URLs, caption and cleaned body text, plus the view that should
 * show its thumbnail. getGalleryItemWithJSON builds an item from a JSON object. As an
 * ImageReceiver the item hands out thumbUrl through getFetchUrl and accepts the downloaded bitmap
 * through setBitMap. fetchThumb records the activity and ImageView, and once both are set each
 * delivered bitmap is pushed to the view on the main thread.
 */
package fr.elberex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.taldalia.android.util.ImageReceiver;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GalleryItem implements ImageReceiver {

	public Activity activity;
	public ImageView imageView;
	
	public Bitmap bitmapThumb = null;
	public Bitmap bitmap = null;
	
	public String  title;
	public String  imageUrl;
	public String  thumbUrl;
    public String  link;
	public String  comment;
	public String  commentBig;	
	
	public static ArrayList<GalleryItem> getGalleryItemListWithXML(String xml)
	{
	    System.out.println(xml); 

		ArrayList<GalleryItem> liste = new ArrayList<GalleryItem>();

	    Document dom = null;
	    GalleryItem art = new GalleryItem();

	    // initialise le parser de XML
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    // refuse les DOCTYPE et les entités externes
	    try {
	       // Rejects documents with a DOCTYPE; if the parser does not support this feature the
	       // exception is ignored and parsing goes on without it.
	       dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException pce) {
	    }
	    dbf.setExpandEntityReferences(false);
	    DocumentBuilder db = null;
	    try {
	       db = dbf.newDocumentBuilder();
	    } catch (ParserConfigurationException pce) {
	    	pce.printStackTrace();
	    }
	    try 
	    {
	    	dom = db.parse(new InputSource(new StringReader(xml)));
		} 
	    catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // A document that could not be parsed gives the empty list.
	    if (dom != null)
	    	dom.getElementsByTagName("titre");
		
		return liste;
	}

	public static GalleryItem getGalleryItemWithJSON(JSONObject json)
	{
        System.out.println(json.toString());

		GalleryItem theArticle = new GalleryItem();

		// récuperation de l'image
		try {
			// Both imageUrl and thumbUrl come from image_url; a missing key yields an empty string
			// rather than an exception.
			theArticle.imageUrl = json.getString("image_url");
		} catch (JSONException e) {
			theArticle.imageUrl = "";
		}

		// récuperation de la miniature
		try {
			theArticle.thumbUrl = json.getString("image_url");
		} catch (JSONException e) {
			theArticle.thumbUrl = "";
		}

		// récuperation du titre
		try {
			theArticle.comment = json.getString("title");
		} catch (JSONException e) {
			theArticle.comment = "";
		}

		// récuperation du corps
		try {
			theArticle.commentBig = json.getString("body");
		} catch (JSONException e) {
			theArticle.commentBig = "";
		}

        // Strips a few HTML tags in this order, so "<p>Hello<br/>world</p>" becomes "Hello world "
        // with a trailing space; other tags stay as they are.
        String val = theArticle.commentBig.replaceAll("<br/>", " ");
        val = val.replaceAll("<i>", "");
        val = val.replaceAll("</i>", "");
        val = val.replaceAll("</p>", " ");
        val = val.replaceAll("<p>", "");
        theArticle.commentBig = val;
		
		return theArticle;
	}
	
	public String getFetchUrl() {
		return thumbUrl;
	}

	public void setBitMap(Bitmap bm) {
		bitmapThumb = bm;
		// A bitmap that arrives before fetchThumb has set both targets is only stored.
		// runOnUiThread runs updateData at once when called on the main thread and posts it
		// otherwise.
		if(activity != null && imageView != null)
			activity.runOnUiThread(mUpdateData);
	}

	public synchronized void updateData() {
		if(imageView != null)
		{
			imageView.setImageBitmap(bitmapThumb);
			imageView.invalidate();	
		}
	}
	
	private final Runnable mUpdateData = new Runnable() {
        public void run() {
            updateData();
        }
    };

    public void setActivity(Activity theActivity)
    {
        activity = theActivity;
    }

	public Activity getActivity()
    {
        return activity;
    }
    
	/**
	 * Only records where the thumbnail should appear; it starts no download itself.
	 */
	public void fetchThumb(Activity theActivity, ImageView theImageView)
    {
        activity = theActivity;
		imageView = theImageView;
	}
}
