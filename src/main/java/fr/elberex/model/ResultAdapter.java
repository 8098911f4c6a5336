/*
 * Renders Result rows after one or two fixed header rows. Unless noTitle is set, position 0 is the
 * title taken from the title field and position 1 is the column header. With noTitle, only
 * position 0 is a header. Data rows show position, name with country, team and time, and their
 * background alternates with the position's parity. The items at header positions are never read.
 */
package fr.elberex.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.elberex.R;

import java.util.ArrayList;

/**
 * Cette classe permet de faire la relation entre une liste d'objet Result et
 * une liste d'item layout.
 */
public class ResultAdapter extends ArrayAdapter<Result>
{
    public ArrayList<Result> articles;
    public Context context;
    public ArrayList<View> views;
    public String title;
    public boolean noTitle = false;

    /**
     * Contructeur de la classe
     *
     * @param c Un context correspondant à l'activité mère.
     * @param models une liste de Resultats.
     */
    public ResultAdapter(Context c, ArrayList<Result> models)
    {
        super(c, R.layout.classement_item, models);
        this.context = c;
    }

    /**
     * @param list la liste de résultats à définir.
     */
    public void setArticles(ArrayList<Result> list)
    {
        this.articles = list;
    }

    /**
     * @return la valeur de articles.
     */
    public ArrayList<Result> getArticles()
    {
        return articles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        LayoutInflater li = LayoutInflater.from(context);
        // noTitle decides whether results start at position 2 or position 1, so it must be set
        // before the list is drawn.
        if (!noTitle)
        {
            if (position == 0)
            {
                row = li.inflate(R.layout.classement_title_item, null);
                ((TextView) row.findViewById(R.id.TitleTextView)).setText(this.title);
                return row;
            }
            else if (position == 1)
            {
                row = li.inflate(R.layout.classement_header_item, null);
                return row;

            }
        }
        else if (position == 0)
        {
            row = li.inflate(R.layout.classement_header_item, null);
            return row;
        }
        row = li.inflate(R.layout.classement_item, null);
        Result result = getItem(position);
        ((TextView) row.findViewById(R.id.posTextView)).setText(result.position);
        // Only a non-null country is appended. For example, name "J. Dupont" with country "FRA"
        // shows as "J. Dupont (FRA)".
        if (result.country != null)
        {
            ((TextView) row.findViewById(R.id.nameTextView)).setText(result.name + " (" + result.country + ")");
        }
        else
        {
            ((TextView) row.findViewById(R.id.nameTextView)).setText(result.name);
        }
        ((TextView) row.findViewById(R.id.teamTextView)).setText(result.team);
        ((TextView) row.findViewById(R.id.timeTextView)).setText(result.time);
        // The parity of the list position picks the colour. With a title, the first result is at
        // position 2 and is white, and the next is light grey. With noTitle, the first result is
        // at position 1 and is grey.
        switch (position % 2)
        {
            case 0:
                row.setBackgroundColor(Color.WHITE);
                break;
            case 1:
                row.setBackgroundColor(0xfff0f0f0);
                break;
        }
        return row;
    }

}
