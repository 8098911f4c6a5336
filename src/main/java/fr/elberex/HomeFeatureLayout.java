/*
 * Shows a horizontal strip of equal-size image panels, one per GalleryItem. The strip snaps to a
 * panel after each drag, moves one panel per fling and advances on its own every five seconds.
 * initiate must run first: it stores the items and installs the single wrapper row. A message to
 * the getHandlerStart handler then builds the panels through setFeatureItems, and messages to
 * getHandlerTimer start the auto-advance loop, which needs those panels. Touches, flings and the
 * timer all move the strip through changeImage. They share current, mActiveFeature and the
 * enable/distance pair, which decides whether a parent may take over a vertical drag.
 */
package fr.elberex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldalia.android.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFeatureLayout extends HorizontalScrollView {

    /**
     * Items last passed to initiate; their count sets how many panels are built and where flings
     * wrap around.
     */
    private List<GalleryItem> mItems = null;
    private LinearLayout internalWrapper;
    private GestureDetector mGestureDetector;
    /**
     * Fling thresholds, both exclusive: horizontal travel in pixels between the two events, and
     * horizontal speed in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 10;
    private static final int SWIPE_THRESHOLD_VELOCITY = 20;
    /**
     * Index of the panel being shown, kept equal to current by changeImage; flings step from this
     * one while the timer steps from current.
     */
    private int mActiveFeature = 0;
    private int current;
    private RelativeLayout parent;
    /**
     * Last panel built by setFeatureItems; every panel gets the same width, so its measured width
     * serves as the pitch for every scroll offset.
     */
    private RelativeLayout featureLayout;
    /**
     * True while the gesture keeps horizontal priority; onScroll clears it once vertical travel
     * passes 45 dp, and changeImage or the end of a touch sets it back.
     */
    private Boolean enable = true;
    /**
     * Vertical scroll distance summed over the current gesture by onScroll; reset to zero whenever
     * a panel is chosen.
     */
    private float distance;
    /**
     * Height-to-width ratio applied to the panel width, both for the wrapper row and for each
     * panel.
     */
    private final double factor = 0.74016;

    /**
     * Panels in display order; its size is the wrap point for the auto-advance timer.
     */
    private List<RelativeLayout> listeVue;
    /**
     * Any message rebuilds the panels; going through a handler runs setFeatureItems on the thread
     * that created this view.
     */
    private Handler launchGallery = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setFeatureItems();
        }

    };
    /**
     * Each message moves one panel on, wrapping from the last back to the first, then posts the
     * next message five seconds later, so a single message keeps the loop running until what 0 is
     * removed. With three panels and current 2, 2 + 1 < 3 fails and the strip returns to panel 0.
     */
    private Handler timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (current + 1 < listeVue.size())
                changeImage(current + 1, current);
            else
                changeImage(0, current);
            timer.sendEmptyMessageDelayed(0, 5000);
        }
    };

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While enable is true the parent is told not to intercept, keeping the drag here; once a
     * vertical drag has passed the threshold the parent may intercept again.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enable)
            requestDisallowInterceptTouchEvent(true);
        else
            requestDisallowInterceptTouchEvent(false);

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Clears earlier content first because a HorizontalScrollView hosts only one direct child. It
     * then adds a fresh wrapper row sized from the shorter screen side, so the size stays the same
     * in either orientation. No panels are built here.
     */
    public void initiate(List<GalleryItem> items) {
        removeAllViews();
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        parent = (RelativeLayout) getParent();
        internalWrapper = new LinearLayout(getContext());
        int largeur;
        int largeurEcran = this.getResources().getDisplayMetrics().widthPixels;
        int hauteurEcran = this.getResources().getDisplayMetrics().heightPixels;
        if (largeurEcran > hauteurEcran)
            largeur = hauteurEcran;
        else
            largeur = largeurEcran;
        // Wrapper height matches a panel's height: 0.80 of the side times factor, so a 1080-pixel
        // side gives 864 and then 639.
        internalWrapper.setLayoutParams(new AbsListView.LayoutParams(largeur, (int) (largeur * 0.80 * factor)));
        addView(internalWrapper);
        mItems = items;
    }

    /**
     * Rebuilds all panels from mItems, goes back to the first one, and installs the touch listener
     * and gesture detector. It uses internalWrapper and mItems, so initiate must have run before
     * it.
     */
    public void setFeatureItems() {
        current = 0;
        mActiveFeature = 0;
        listeVue = new ArrayList<RelativeLayout>();
        internalWrapper.removeAllViews();
        int largeur;
        int largeurEcran = this.getResources().getDisplayMetrics().widthPixels;
        int hauteurEcran = this.getResources().getDisplayMetrics().heightPixels;
        if (largeurEcran > hauteurEcran)
            largeur = hauteurEcran;
        else
            largeur = largeurEcran;
        // For a 1080-pixel side, panels are 864 wide and (int)(864 × 0.74016) = 639 high, with 108
        // pixels of padding at each side. Scrolling to i × 864 then leaves 108 pixels on both
        // sides of panel i, so even the first and last panels sit centred.
        int largeurImage = (int) (0.80 * largeur);
        int featureHeight = (int) (largeurImage * factor);
        int largeurBande = (int) (0.10 * largeur);
        internalWrapper.setPadding(largeurBande, 0, largeurBande, 0);
        internalWrapper.setGravity(Gravity.CENTER);

        // One view per feature, of the computed size, showing the feature's image.
        for (int i = 0; i < mItems.size(); i++) {
            featureLayout = new RelativeLayout(getContext());
            featureLayout.setLayoutParams(new LinearLayout.LayoutParams(largeurImage, featureHeight));
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().load(image, mItems.get(i).imageUrl);
            featureLayout.addView(image, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            internalWrapper.addView(featureLayout);
            listeVue.add(featureLayout);
        }
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!enable) {
                    // After a vertical drag has released the strip, this runs the intercept check
                    // again so the parent stays allowed to take the touch.
                    onInterceptTouchEvent(event);
                }
                // Every touch restarts the five-second countdown, so auto-advance waits until the
                // strip has been left alone.
                timer.removeMessages(0);
                timer.sendEmptyMessageDelayed(0, 5000);
                // A fling the detector handled has already chosen a panel and scrolled to it, so
                // handling ends there.
                boolean handled = mGestureDetector.onTouchEvent(event);
                if (handled)
                    return handled;
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = featureLayout.getMeasuredWidth();
                    // Snaps to the nearest panel by rounding. With 864-pixel panels, scrollX 500
                    // gives (500 + 432) / 864 = 1, and scrollX 400 gives 832 / 864 = 0.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    enable = true;
                    distance = 0;
                    changeImage(mActiveFeature, current);
                    return true;
                } else
                    return false;
            }
        });
        // Created after the listener is set, which is enough because the listener reads it only
        // when a touch arrives.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    /**
     * Rounds to the nearest pixel: 45 dp at density 2.0 gives 90.5, truncated to 90.
     */
    private int convertDipToPixel(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Scrolls to the chosen feature and makes it the current one. Also resets the vertical-drag
     * state so the next gesture starts with horizontal priority again.
     */
    private void changeImage(int feature, int previous) {
        enable = true;
        distance = 0;
        mActiveFeature = feature;
        current = feature;
        // The target offset is the panel index times the panel width; the wrapper's left padding
        // keeps that panel centred.
        smoothScrollTo(feature * featureLayout.getMeasuredWidth(), 0);
    }

    private void setCurseur(int current) {
    }


    /**
     * Halves for each step away from the centre: offset 0 gives 1, offset 1 or -1 gives 0.5, and
     * offset 2 gives 0.25.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / 2 ^ |offset| */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    public Handler getHandlerStart() {
        return launchGallery;
    }

    public Handler getHandlerTimer() {
        return timer;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements
            GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A swipe toward smaller x shows the next panel, wrapping from the last to the
                // first; a swipe toward larger x shows the previous one, wrapping from the first
                // to the last.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
                            : 0;
                    changeImage(mActiveFeature, current);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1
                            : mItems.size() - 1;
                    changeImage(mActiveFeature, current);

                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // The running sum is checked in both directions, so 45 dp of total vertical travel
            // either way hands the gesture to the parent. Returning false leaves the horizontal
            // scrolling itself to HorizontalScrollView.
            distance += distanceY;
            if ((distance > convertDipToPixel(45f) || distance < -convertDipToPixel(45f)) && enable) {
                enable = false;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

    }
}
