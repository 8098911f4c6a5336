/*
 * Turns Article items into list rows. The caller sets the flags isMedias, isDark and isBreves to
 * choose the layouts, and in the plain list leaderView replaces the first row. Every other row is
 * inflated anew, wrapped in an ArticleViewCell kept as the row's tag, and filled from its article.
 * The items come from the list given to the constructor through getItem, while setArticles only
 * stores a separate reference.
 */
package fr.elberex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.elberex.ArticleViewCell;
import fr.elberex.R;

import java.util.ArrayList;

/**
 * ArticlesAdapter est un adaptateur. Il prend une liste d'objets Article et les transforme en vues qui peuvent être présentées à l'écran.
 */
public class ArticlesAdapter extends ArrayAdapter<Article>
{
    public ArrayList<Article> articles;
    public Context context;
    public ArrayList<View> views;
    public View leaderView;
    public boolean isMedias, isDark, isBreves;

    public ArticlesAdapter(Context c, ArrayList<Article> models)
    {
        super(c, R.layout.articlelist_item, models);
        this.context = c;
    }

    /**
     * @param list la liste d'articles à définir.
     */
    public void setArticles(ArrayList<Article> list)
    {
        this.articles = list;
    }

    /**
     * @return la valeur de articles.
     */
    public ArrayList<Article> getArticles()
    {
        return articles;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every position is clickable, including the leader row.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // With isMedias and isBreves both false, position 0 returns leaderView and its item is
        // never read. For example, a media or breves list renders item 0 as a normal row.
        if (!(isMedias | isBreves) && position == 0)
        {
            row = leaderView;
        }
        else
        {
            Article article = getItem(position);
            // The flag is written onto the shared Article on each render so that ArticleViewCell
            // can read it while populating.
            article.isBreve = isBreves;
            LayoutInflater li = LayoutInflater.from(context);
            // The layout is chosen in order of precedence: a "live" article gets the live layout
            // even in a breves or dark list, then breves, then dark, then the default.
            if ("live".equals(article.type))
            {
                row = li.inflate(R.layout.articlelist_live_item, null);
            }
            else if (isBreves)
            {
                row = li.inflate(R.layout.filinfo_item, null);
            }
            else if (isDark)
            {
                row = li.inflate(R.layout.articlelist_dark_item, null);
            }
            else
            {
                row = li.inflate(R.layout.articlelist_item, null);
            }
            // convertView is not reused, so each call builds a new row and a new wrapper.
            ArticleViewCell wrapper = new ArticleViewCell(row);
            row.setTag(wrapper);
            wrapper.populateFrom(article);
        }
        return row;

    }

}
