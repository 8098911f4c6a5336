package fr.elberex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.elberex.R;

import java.util.ArrayList;

/**
 * Cette classe permet de faire la relation entre une liste d'objet Calendar et
 * une liste d'item layout.
 */
public class CalendarAdapter extends ArrayAdapter<Calendar>
{
    public ArrayList<Calendar> articles;
    public Context context;
    public ArrayList<View> views;
    public String title;

    /**
     * Contructeur de la classe
     *
     * @param c Un context correspondant à l'activité mère.
     * @param models une liste de compétitions.
     */
    public CalendarAdapter(Context c, ArrayList<Calendar> models)
    {
        super(c, R.layout.classement_item, models);
        this.context = c;
    }

    /**
     * @param list la liste à définir.
     */
    public void setArticles(ArrayList<Calendar> list)
    {
        this.articles = list;
    }

    /**
     * @return la valeur de articles.
     */
    public ArrayList<Calendar> getArticles()
    {
        return articles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        LayoutInflater li = LayoutInflater.from(context);
        // Position 0 is a title row showing the title field, and the item at index 0 is never
        // displayed, so the list needs a placeholder first.
        if (position == 0)
        {
            row = li.inflate(R.layout.classement_title_item, null);
            ((TextView) row.findViewById(R.id.TitleTextView)).setText(this.title);
        }
        else
        {
            row = li.inflate(R.layout.calendar_item, null);
            // String plus char concatenates left to right, so the space is appended as text, not
            // added numerically.
            Calendar competition = getItem(position);
            ((TextView) row.findViewById(R.id.posTextView)).setText(competition.dateBegin + ' ' + competition.dateEnd);
            ((TextView) row.findViewById(R.id.nameTextView)).setText(competition.name);
        }
        return row;
    }

}
