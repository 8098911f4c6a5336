/*
 * Callbacks for device orientation: one per side facing up, plus raw pitch, roll and azimuth.
 */
package com.taldalia.android;

 public interface OrientationListener { 
         public void onTopUp(); 
         public void onBottomUp(); 
         public void onLeftUp(); 
         public void onRightUp(); 
         public void onOrientationChanged( float pitch,  float roll, float azimuth);
 }
