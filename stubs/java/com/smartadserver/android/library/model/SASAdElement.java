package com.smartadserver.android.library.model;

/**
 * Stand-in for the ad server SDK's ad description (stubs/): no ad is ever made.
 */
public class SASAdElement {
}
