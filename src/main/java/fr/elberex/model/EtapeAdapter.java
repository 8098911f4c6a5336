/*
 * Renders stages as list rows, with the first positions set aside for a title and a column header.
 * With isClassement, position 0 is the title "Classements", position 1 shows only its stage's
 * name, position 2 is the header, and full stage rows start at 3. Otherwise position 0 is the
 * header and stages start at 1. The items at the title and header positions are never read, so the
 * list needs entries there to keep stages aligned with positions. Every call inflates a new row
 * and ignores convertView.
 */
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
 * Cette classe permet de faire la relation entre une liste d'objet Etape et
 * une liste d'item layout.
 */
public class EtapeAdapter extends ArrayAdapter<Etape>
{
    public ArrayList<Etape> articles;
    public Context context;
    public ArrayList<View> views;
    public String title;
    public boolean isClassement;

    /**
     * Contructeur de la classe
     *
     * @param c Un context correspondant à l'activité mère.
     * @param models une liste d'étapes.
     */
    public EtapeAdapter(Context c, ArrayList<Etape> models)
    {
        super(c, R.layout.classement_item, models);
        this.context = c;
    }

    /**
     * @param list la liste à définir.
     */
    public void setArticles(ArrayList<Etape> list)
    {
        this.articles = list;
    }

    /**
     * @return la valeur de articles.
     */
    public ArrayList<Etape> getArticles()
    {
        return articles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        LayoutInflater li = LayoutInflater.from(context);
        // isClassement must be set before the list is drawn, because it moves every stage by two
        // positions.
        if (isClassement)
        {
            if (position == 0)
            {
                row = li.inflate(R.layout.classement_title_item, null);
                ((TextView) row.findViewById(R.id.TitleTextView)).setText("Classements");
            }
            else if (position == 1)
            {
                // The item at this position is shown with its number, date and distance blanked,
                // so only its name appears.
                row = li.inflate(R.layout.etape_item, null);
                Etape etape = getItem(position);
                ((TextView) row.findViewById(R.id.posTextView)).setText("");
                ((TextView) row.findViewById(R.id.nameTextView)).setText(etape.name);
                ((TextView) row.findViewById(R.id.dateTextView)).setText("");
                ((TextView) row.findViewById(R.id.kmTextView)).setText("");
            }
            else if (position == 2)
            {
                row = li.inflate(R.layout.etape_header_item, null);
            }
            else
            {
                row = li.inflate(R.layout.etape_item, null);
                Etape etape = getItem(position);
                ((TextView) row.findViewById(R.id.posTextView)).setText(etape.num);
                ((TextView) row.findViewById(R.id.nameTextView)).setText(etape.name);
                ((TextView) row.findViewById(R.id.dateTextView)).setText(etape.date);
                ((TextView) row.findViewById(R.id.kmTextView)).setText(etape.km + " Km");

            }
        }
        else
        {
            // The item at position 0 is never read here, because the header takes its place.
            if (position == 0)
            {
                row = li.inflate(R.layout.etape_header_item, null);
            }
            else
            {
                row = li.inflate(R.layout.etape_item, null);
                Etape etape = getItem(position);
                ((TextView) row.findViewById(R.id.posTextView)).setText(etape.num);
                ((TextView) row.findViewById(R.id.nameTextView)).setText(etape.name);
                ((TextView) row.findViewById(R.id.dateTextView)).setText(etape.date);
                ((TextView) row.findViewById(R.id.kmTextView)).setText(etape.km + " Km");
            }

        }

        return row;
    }

}
