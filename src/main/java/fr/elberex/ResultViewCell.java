/*
 * Declares an empty public class with no fields or methods.
 */
package fr.elberex;

public class ResultViewCell {
}
