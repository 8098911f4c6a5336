/*
 * Builds a competition entry from a JSON object that can come in two shapes. When "name" is
 * "COMPETITION", the name comes from "data" and the other keys are read from the nested
 * "@attributes" object. Otherwise every key is read from the object itself, and name stays null.
 * Each missing key leaves its field null.
 */
package fr.elberex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Calendar
{
    public String name;
    public String id;
    public String dateBegin;
    public String dateEnd;
    public String winner;
    public String leader;
    public String link;

    public static Calendar getCalendarWithJSON(JSONObject json)
    {
        Calendar object = new Calendar();
        String value = "";
        try
        {
            value = json.getString("name");
        }
        catch (JSONException e)
        {
        }
        if (value.equals("COMPETITION"))
        {
            try
            {
                object.name = json.getString("data");
                // name is read before json is switched. If "data" is missing, the exception skips
                // the switch, and the remaining keys are read from the outer object.
                json = json.getJSONObject("@attributes");
            }
            catch (JSONException e)
            {
            }

        }
        try
        {
            object.id = json.getString("ID");
        }
        catch (JSONException e)
        {
        }

        try
        {
            object.dateBegin = json.getString("DATE_BEGIN");
        }
        catch (JSONException e)
        {
        }

        try
        {
            object.dateEnd = json.getString("DATE_END");
        }

        catch (JSONException e)
        {
        }
        try
        {
            object.winner = json.getString("VAINQUEUR");
        }

        catch (JSONException e)
        {
        }
        try
        {
            object.leader = json.getString("LEADER");
        }

        catch (JSONException e)
        {
        }
        try
        {
            object.link = json.getString("LINK");
        }

        catch (JSONException e)
        {
        }
        return object;

    }

}
