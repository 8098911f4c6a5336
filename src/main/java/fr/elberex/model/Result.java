/*
 * Holds one rider's line in a ranking, built from one of two JSON shapes. getResultWithJSON walks
 * the children of a RANK_INDIVIDUEL node, and getResultWithLiveJSON reads flat keys. Both pass the
 * NAME attributes to formatName, which builds the name shown. The fields are package-private and
 * are read directly by ResultAdapter.
 */
package fr.elberex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe décrit un résultat.
 */
public class Result
{
    String position;
    String name;
    String firstname;
    String lastname;
    String team;
    String country;
    String distance;
    String time;

    /**
     * Builds the display name as the first initial, a dot and a space, then the last name. For
     * example, FIRST "Jean" and LAST "Dupont" give "J. Dupont". A missing or empty first name
     * gives just the last name.
     */
    public void formatName(JSONObject json)
    {
        try
        {
            this.lastname = json.getString("LAST");
        }
        catch (JSONException e)
        {
            lastname = "";
        }
        try
        {
            this.firstname  = json.getString("FIRST");
        }
        catch (JSONException e)
        {
            firstname = "";
        }
        if (firstname==null)
        {
            name = lastname;
        }
        else if (firstname.length()==0)
        {
            name = lastname;
        }
        else
        {
            this.name = this.firstname.substring(0, 1) + ". " + this.lastname;
        }

    }

    public static Result getResultWithJSON(JSONObject json)
    {
        Result object = new Result();
        String value="";
        try
        {
            value = json.getString("name");
        }
        catch (JSONException e) {}


        // Any other node name returns a Result with every field still null.
        if (value.equals("RANK_INDIVIDUEL"))
        {
            JSONArray childsJSON=null;
            try
            {
                childsJSON = json.getJSONArray("children");
            }
            catch (JSONException e) {}
            if (childsJSON != null)
            {
                for (int i = 0; i < childsJSON.length(); i++)
                {
                    try
                    {
                        // json is reassigned to the current child, so the key lookups below act on
                        // that child.
                        json = childsJSON.getJSONObject(i);
                    }
                    catch (JSONException e) {}

                try
                {
                    // Each child carries one field, picked by its "name" and read from its "data".
                    // For NAME, the first and last names are read from "@attributes" instead.
                    String key = json.getString("name");
                    if (key.equals("POSITION"))
                    {
                        object.position = json.getString("data");
                    }
                    if (key.equals("COUNTRY")){
                        object.country = json.getString("data");
                    }
                    if (key.equals("NAME"))
                    {
                        object.formatName(json.getJSONObject("@attributes"));
                    }
                    if (key.equals("TEAM"))
                    {
                        object.team = json.getString("data");
                    }
                    if (key.equals("TIME"))
                    {
                        object.time = json.getString("data");
                    }
                }
                catch (JSONException e)
                {
                    // A failure in any child resets these fields to "" and discards values taken
                    // from earlier children. name keeps whatever formatName already set.
                    object.lastname = "";
                    object.firstname = "";
                    object.position = "";
                    object.team = "";
                    object.distance = "";
                    object.time = "";
                    object.country = "";
                }

                }
            }
        }
        return object;
    }

    public static Result getResultWithLiveJSON(JSONObject json)
    {
        Result object = new Result();

            try
            {
                // When NAME or its attributes are missing, formatName is skipped and name stays
                // null, while the fields below fall back to "".
                object.formatName(json.getJSONObject("NAME").getJSONObject("@attributes"));
            }
            catch (JSONException e) {}

            try
                {
                    object.position = json.getString("POSITION");
                }
                catch (JSONException e)
                {
                    object.position = "";
                }
            try
                {
                    object.time = json.getString("TIME");
                }
                catch (JSONException e)
                {
                    object.time = "";
                }
            try
                {
                    object.team = json.getString("TEAM");
                }
                catch (JSONException e)
                {
                    object.team = "";
                }

        return object;
    }
}
