/*
 * Holds one list entry decoded from a JSON object, together with its thumbnail bitmap and the view
 * that should display it. getArticleWithJSON reads each key in its own try block, so a missing key
 * falls back to an empty string, or to null for sub_images, without affecting the other fields. It
 * also sets the portfolio and video flags from "type". As an image receiver, getFetchUrl supplies
 * thumbUrl and setBitMap stores the fetched bitmap. When fetchThumb has already bound an activity
 * and an ImageView, the bitmap is posted to the UI thread through mUpdateData. The getters turn
 * null fields into empty strings.
 */
package fr.elberex.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.taldalia.android.util.ImageReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe correspond à un article dans une liste d'articles.
 */
public class Article implements ImageReceiver
{
    public String articleId;
    public boolean isBreve;
    public boolean isGalleryThumb;
    public boolean isVideo;
    public boolean isPortFolio;
    public boolean isSportHeader;
    public boolean isCompetition;
    public boolean isColead = false;
    /**
     * Stays null when the JSON has no "sub_images" array.
     */
    public JSONArray images;
    public boolean urgent = false;
    public String type;
    public String caption;
    public String comment;
    public String commentData;
    public String imageUrl;
    public String author;
    public String date, time;
    public String service, important;
    public String flag1Url, flag2Url, team1, team2, win1, win2, status, score, day;
    public String team1Url, team2Url;
    public String competition, rank;
    public String isComment;
    public String matchId;
    public String sport, dayId, datetime;
    public String set1, set2, points;
    public String keywords, jeu1, jeu2;
    public String title;
    public String subTitle;
    public String abstrac;
    public String thumbUrl;
    public String link, videoUrl, objectUrl, body, copyright;
    public String cartoucheString;
    public String[] titleArticle, urlArticle;
    public Bitmap bitmap;
    public Bitmap bitmapThumb = null;

    /**
     * Never throws for missing keys: every field it reads ends up non-null, so later calls such as
     * replaceAll on title, subTitle and sport are sure to have a string to work on.
     */
    public static Article getArticleWithJSON(JSONObject json)
    {
        Article theArticle = new Article();
        try
        {
            theArticle.title = json.getString("title");
        }
        catch (JSONException e)
        {
            theArticle.title = "";
        }
        // Only the &quot; entity is decoded and other entities stay as sent. For example, Le
        // &quot;maillot&quot; becomes Le "maillot".
        theArticle.title = theArticle.title.replaceAll("&quot;", "\"");
        try
        {
            theArticle.images = json.getJSONArray("sub_images");
        }
        catch (JSONException e)
        {
            theArticle.images = null;
        }
        try
        {
            theArticle.videoUrl = json.getString("video_url");
        }
        catch (JSONException e)
        {
            theArticle.videoUrl = "";
        }
        try
        {
            theArticle.type = json.getString("type");
            // Only the exact values "portfolio" and "video" set a flag. Any other type, or a
            // missing one that becomes "", leaves both flags false.
            if (theArticle.type.equals("portfolio"))
            {
                theArticle.isPortFolio = true;
            }
            if (theArticle.type.equals("video"))
            {
                theArticle.isVideo = true;
            }
        }
        catch (JSONException e)
        {
            theArticle.type = "";
        }
        try
        {
            theArticle.subTitle = json.getString("sub_title");
        }
        catch (JSONException e)
        {
            theArticle.subTitle = "";
        }
        // Gets the same &quot; decoding as the title.
        theArticle.subTitle = theArticle.subTitle.replaceAll("&quot;", "\"");
        try
        {
            theArticle.objectUrl = json.getString("object_url");
        }
        catch (JSONException e)
        {
            theArticle.objectUrl = "";
        }
        try
        {
            theArticle.body = json.getString("body");
        }
        catch (JSONException e)
        {
            theArticle.body = "";
        }
        try
        {
            theArticle.sport = json.getString("categorie");
        }
        catch (JSONException e)
        {
            theArticle.sport = "";
        }
        // When "categorie" is missing or empty, the key is read a second time with the same
        // fallback to "".
        if (theArticle.sport.equals(""))
        {
            try
            {
                theArticle.sport = json.getString("categorie");
            }
            catch (JSONException e)
            {
                theArticle.sport = "";
            }
        }
        theArticle.sport = theArticle.sport.replaceAll("&quot;", "\"");
        // The fallback to LIB runs after the &quot; replacement, so a LIB value is kept undecoded.
        if (theArticle.sport.equals(""))
        {
            try
            {
                theArticle.sport = json.getString("LIB");
            }
            catch (JSONException e)
            {
                theArticle.sport = "";
            }
        }
        try
        {
            theArticle.abstrac = json.getString("introduction");
        }
        catch (JSONException e)
        {
            theArticle.abstrac = "";
        }
        try
        {
            // thumbUrl and imageUrl are both filled from "image_url", so they match after parsing.
            // They can only differ once setThumbUrl or setImageURL is called.
            theArticle.thumbUrl = json.getString("image_url");
        }
        catch (JSONException e)
        {
            theArticle.thumbUrl = "";
        }
        try
        {
            theArticle.link = json.getString("link");
        }
        catch (JSONException e)
        {
            theArticle.link = "";
        }
        try
        {
            theArticle.time = json.getString("heure");
        }
        catch (JSONException e)
        {
            theArticle.time = "";
        }
        try
        {
            theArticle.date = json.getString("date_publication");
        }
        catch (JSONException e)
        {
            theArticle.date = "";
        }
        try
        {
            theArticle.cartoucheString = json.getString("infos");
        }
        catch (JSONException e)
        {
            theArticle.cartoucheString = "";
        }
        try
        {
            theArticle.imageUrl = json.getString("image_url");
        }
        catch (JSONException e)
        {
            theArticle.imageUrl = "";
        }
        try
        {
            // The article's id, which ArticleActivity tracks the page by.
            theArticle.articleId = json.getString("id");
        }
        catch (JSONException e)
        {
            theArticle.articleId = "";
        }
        return theArticle;
    }

    /**
     * @return la valeur de date.
     */
    public String getDate()
    {
        // Like each getter below, this maps null to "", so callers can concatenate or compare the
        // result without a null check.
        return date == null ? "" : date;
    }

    /**
     * @return la valeur de caption.
     */
    public String getCaption()
    {
        return caption == null ? "" : caption;
    }

    /**
     * @param rhs le caption à définir.
     */
    public void setCaption(String rhs)
    {
        caption = rhs;
    }

    /**
     * @return la valeur de comment.
     */
    public String getComment()
    {
        return comment == null ? "" : comment;
    }

    /**
     * @param rhs le comment à définir.
     */
    public void setComment(String rhs)
    {
        comment = rhs;
    }

    /**
     * @return la valeur de imageURL.
     */
    public String getImageURL()
    {
        return imageUrl == null ? "" : imageUrl;
    }

    /**
     * @param rhs le imageURL à définir.
     */
    public void setImageURL(String rhs)
    {
        imageUrl = rhs;
    }

    /**
     * @return la valeur de author.
     */
    public String getAuthor()
    {
        return author == null ? "" : author;
    }

    /**
     * @param rhs le author à définir.
     */
    public void setAuthor(String rhs)
    {
        author = rhs;
    }

    /**
     * @return la valeur de abstrac.
     */
    public String getAbstrac()
    {
        return abstrac == null ? "" : abstrac;
    }

    /**
     * @param rhs le abstrac à définir.
     */
    public void setAbstrac(String rhs)
    {
        abstrac = rhs;
    }

    /**
     * @return la valeur de thumbUrl.
     */
    public String getThumbUrl()
    {
        return thumbUrl == null ? "" : thumbUrl;
    }

    /**
     * @param rhs le thumbUrl à définir.
     */
    public void setThumbUrl(String rhs)
    {
        thumbUrl = rhs;
    }

    @Override
    public String getFetchUrl()
    {
        // The thumbnail URL, not imageUrl, is the one handed to the image fetcher.
        return getThumbUrl();
    }

    @Override
    public void setBitMap(Bitmap bitmap)
    {
        // The bitmap is always kept. When fetchThumb has not bound both targets yet, nothing is
        // displayed until updateData is called later.
        bitmapThumb = bitmap;
        if (activity != null && imageView != null)
        {
            // The ImageView must be touched on the UI thread, while setBitMap may be called from
            // the fetching thread.
            activity.runOnUiThread(mUpdateData);
        }
    }

    public Activity activity;
    public ImageView imageView;
    /**
     * Created once per article and reused for every post, so repeated setBitMap calls queue the
     * same Runnable.
     */
    private final Runnable mUpdateData = new Runnable()
    {
        @Override
        public void run()
        {
            updateData();
        }
    };

    /**
     * Synchronized on the article. It shows whatever bitmapThumb holds when the Runnable runs,
     * which may be newer than the bitmap that triggered it.
     */
    public synchronized void updateData()
    {
        if (imageView != null)
        {
            imageView.setImageBitmap(bitmapThumb);
            Log.e("image loaded", title);
        }
    }

    /**
     * @return la valeur de activity.
     */
    public Activity getActivity()
    {
        return activity;
    }

    /**
     * @param rhs le activity à définir.
     */
    public void setActivity(Activity rhs)
    {
        activity = rhs;
    }

    /**
     * Only records where the thumbnail should appear and starts no fetch. Calling it again
     * replaces the previous activity and ImageView.
     */
    public void fetchThumb(Activity act, ImageView img)
    {
        activity = act;
        imageView = img;
    }

}
