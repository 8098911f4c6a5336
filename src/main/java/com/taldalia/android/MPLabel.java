/*
 * A TextView that loads its typeface from the app's assets and can paint an offset, recolored copy
 * of its text beneath the normal rendering. onDraw reads the public shadow fields each time, so
 * set hasShadow, the color and the offsets before the view draws.
 */
package com.taldalia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MPLabel extends TextView {

	public int shadowColor;
    public int shadowOffsetW;
    public int shadowOffsetH;
    public boolean hasShadow;
	
	public MPLabel(Context context) {
		super(context);
	}
	
	public MPLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MPLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
		// Only this constructor, the one used when inflating from XML, applies the default font;
		// the other two keep the TextView typeface.
		setFont("arial.ttf");
	}
	
	public void setFont(String fontString){
		// Layout preview tools report edit mode, and the asset font is not loaded there.
		if (isInEditMode() == false) {
		    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontString);
		    setTypeface(face);
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        // Draws the text in shadowColor at the shadow offsets from its baseline, then the text
        // over it.
        if (hasShadow) {
            // Copying the paint lets the shadow color change without touching the label's own
            // paint.
            TextPaint shadowPaint = new TextPaint(getPaint());
            shadowPaint.setColor(shadowColor);
             canvas.drawText(getText(), 0, getText().length(), 0+shadowOffsetW, getBaseline()+shadowOffsetH, shadowPaint);
        }
        super.onDraw(canvas);
        
    }

}
