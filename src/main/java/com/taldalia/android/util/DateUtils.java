package com.taldalia.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatter and parser helper class.
 */
public class DateUtils {

	
	private static final String TAG = "DateUtils";
	
	/**
	 * Index into dateFormats, "HH'h'mm  dd/MM/yyyy", e.g. "14h05  01/01/2010" (two spaces).
	 */
	private static final int dateFormat_default = 2;
	
	/**
	 * SimpleDateFormat is not synchronized, so these shared instances must not be used from two
	 * threads at once.
	 */
	private static final SimpleDateFormat[] dateFormats;
    static {
    	
    	String[] myFormatStrings = new String[] {
    	    "EEE, dd MMM yyyy HH:mm:ss z",
    	    "EEE, dd MMM yyyy HH:mm zzzz",
    	    "HH'h'mm  dd/MM/yyyy",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
        "yyyy-MM-dd'T'HH:mm:sszzzz",
        "yyyy-MM-dd'T'HH:mm:ss z",
        "yyyy-MM-dd'T'HH:mm:ssz",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HHmmss.SSSz",
        "yyyy-MM-dd", // 2010-01-01
        };
    	
		dateFormats = new SimpleDateFormat[myFormatStrings.length];
	   // This is the device's default zone. It applies whenever the parsed string has no zone of
	   // its own.
	   TimeZone defaultTZ = TimeZone.getDefault();
	   for (int i = 0; i < myFormatStrings.length; i++) {
			   // English day and month names are expected whatever the device locale.
			   dateFormats[i] = new SimpleDateFormat(myFormatStrings[i], Locale.ENGLISH);
			   dateFormats[i].setTimeZone(defaultTZ);
	   }
	   
    }
   
    private DateUtils() {
    }
    
    /**
     * strdate must not be null. Returns null when no format matches.
     */
    public static Date parseDate(String strdate) {
    	
    	Date result = null;
    	String oldDate = strdate.trim();
    	
    	// A trailing "Z" (UTC) becomes "+0000", which the 'Z' patterns accept; else the zone-less
    	// pattern would read the time in the device's zone.
    	if (oldDate.length() > 10 && oldDate.endsWith("Z"))
    		oldDate = oldDate.substring(0, oldDate.length()-1) + "+0000";
    	
    	// Modification pour distinguer 2 types de strings contenues dans 1 date
		/* 1) +08:00, on ne fait rien
		 * 2) +8:00, on rajoute un 0
		 */
		if (oldDate.length() > 10) {
			
			// Example: a string ending "+8:00" becomes "+08:00".
			String dateEnd = oldDate.substring(oldDate.length()-5);
			
			if ((dateEnd.indexOf("+") == 0 || dateEnd.indexOf("-") == 0) && dateEnd.indexOf(":") == 2) {

				String sign = oldDate.substring(oldDate.length()-5, oldDate.length()-4);
				oldDate = oldDate.substring(0, oldDate.length()-5) + sign + "0" + oldDate.substring(oldDate.length()-4);
			}
			
		}
		
		
		/*
		 * A trailing +hh:mm offset loses its colon (+05:30 becomes +0530),
		 * unless it follows "GMT", which is left unchanged.
		 */
		if (oldDate.length() > 10) {
			
			// Example: "+05:30" becomes "+0530", which the 'Z' patterns accept.
			String dateEnd = oldDate.substring(oldDate.length()-6);
			
			if ((dateEnd.indexOf("-") == 0 || dateEnd.indexOf("+") == 0) && dateEnd.indexOf(":") == 3) {
				
				// "...GMT+05:30" is kept as it is for the zzzz patterns.
				if ("GMT".equals(oldDate.substring(oldDate.length()-9, oldDate.length()-6))) {
					Log.d(TAG, "General time zone with offset, no change");
				}
				else {
					dateEnd = dateEnd.substring(0,3) + dateEnd.substring(4);
					oldDate = oldDate.substring(0, oldDate.length()-6) + dateEnd;
				}
				
			}
			
		}
		
		
		// Formats are tried in order and the first success wins, so the more specific patterns
		// must come before looser ones such as "yyyy-MM-dd".
		for (int i = 0; i < dateFormats.length; i++) {
			try {
				result = dateFormats[i].parse(oldDate);
				break;
			} catch (ParseException e) {
				continue;
			}
		}

		return result;
    }
    
    public static String formatDate(Date date) {
    	return dateFormats[dateFormat_default].format(date);
    }
    
    public static String formatDateWithFormat(Date date) {
    	return dateFormats[dateFormat_default].format(date);
    }
    
}
