package com.taldalia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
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
		// Only this constructor, the one used when inflating from XML, applies the default font.
		setFont("arial.ttf");
	}
	
	/**
	 * Loads fonts/<fontString> from the app assets. Skipped in the layout editor preview, where
	 * isInEditMode() is true.
	 */
	public void setFont(String fontString){
		if (isInEditMode() == false) {
		    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontString);
		    setTypeface(face);
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the text a second time at the shadow offsets, using the label's own paint.
        if (hasShadow) {
            getPaint();
             canvas.drawText(getText(), 0, getText().length(), 0+shadowOffsetW, 0+shadowOffsetH, getPaint());
        }
        
    }

}
