package fr.elberex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.elberex.MenuViewCell;
import fr.elberex.R;

import java.util.ArrayList;

/**
 * MenuAdapter est un adaptateur. Il prend une liste d'objets Article et les transforme en entrées de menu qui peuvent être présentées à l'écran.
 */
public class MenuAdapter extends ArrayAdapter<Article>
{
    public ArrayList<Article> articles;
    public Context context;
    public ArrayList<View> views;
    public boolean isResults = false;

    /**
     * The list given to super backs getItem. The articles field is not read by this adapter.
     */
    public MenuAdapter(Context c, ArrayList<Article> models)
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated every time and convertView is ignored. isResults only picks the
        // layout, and MenuViewCell fills both layouts.
        View row;
        LayoutInflater li = LayoutInflater.from(context);
        if (!isResults)
        {
            row = li.inflate(R.layout.menulist_item, null);
        }
        else
        {
            row = li.inflate(R.layout.resultlist_item, null);
        }
        MenuViewCell wrapper = new MenuViewCell(row);
        row.setTag(wrapper);
        Article article = getItem(position);
        wrapper.populateFrom(article);
        return row;
    }

}
