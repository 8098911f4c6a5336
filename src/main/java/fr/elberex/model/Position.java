/*
 * A plain holder for a name and a title pair.
 */
package fr.elberex.model;

public class Position
{
    public String name;
    public String title;

}
