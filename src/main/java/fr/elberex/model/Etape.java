/*
 * Holds one race stage read from a flat JSON object with upper-case keys, where each key is read
 * on its own, so a missing one leaves only that field null.
 */
package fr.elberex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Etape
{
    public String num;
    public String name;
    public String date;
    public String km;
    public String winner;
    public String leader;
    public String xmlLive;
    public String xmlResult;

    public static Etape getEtapeWithJSON(JSONObject json)
    {
        Etape object = new Etape();
        try
        {
            object.num = json.getString("NUM");
        }
        catch (JSONException e)
        {
        }

        try
        {
            object.name = json.getString("NAME");
        }
        catch (JSONException e)
        {
        }
        try
        {
            object.date = json.getString("DATE");
        }
        catch (JSONException e)
        {
        }
        try
        {
            object.km = json.getString("KM");
        }
        catch (JSONException e)
        {
        }
        try
        {
            object.winner = json.getString("WINNER");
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
            object.xmlLive = json.getString("XML_LIVE");
        }

        catch (JSONException e)
        {
        }
        try
        {
            object.xmlResult = json.getString("XML_RESULT");
        }
        catch (JSONException e)
        {
        }
        return object;

    }

}
