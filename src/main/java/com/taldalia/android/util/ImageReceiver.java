/*
 * Declares a callback that supplies a URL to fetch and receives the resulting bitmap.
 */
package com.taldalia.android.util;

import android.graphics.Bitmap;

public interface ImageReceiver {
	  String getFetchUrl();
	  void setBitMap( Bitmap bitmap );
}
