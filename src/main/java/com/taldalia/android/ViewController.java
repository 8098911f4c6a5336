/*
 * Screen controllers that share one ViewAnimator. Presenting appends the new controller's view and
 * slides it in from the right. Dismissing slides back to the previous child, and the dismissed
 * view is removed once its slide-out ends. Before a transition, viewWillDisappear and
 * viewWillAppear fire with false; viewDidDisappear and viewDidAppear fire from onAnimationEnd. The
 * start and end controller fields carry the pair from the call to that callback.
 */
package com.taldalia.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class ViewController implements Animation.AnimationListener {
	public static final int TRANSITION_DURATION = 300;
	
public Activity rootActivity;
public ViewGroup view;
protected Context context;
public LayoutInflater mInflater;
public boolean isViewLoaded;
public boolean isAddingAView = false;
public ViewController parentController;
public ViewAnimator viewAnimator;

public int modalPresentationStyle;
protected int transitionDuration;
protected ViewController startAnimatedController;
protected ViewController endAnimatedController;

public boolean isAnimated = false;
public boolean needToBeRemoved = false;


/**
 * The context is cast to Activity, so passing any other Context throws ClassCastException.
 */
public ViewController(Context c){
	setmInflater(LayoutInflater.from(c));
	this.context = c;
	rootActivity = (Activity) c;
}


public void setmInflater(LayoutInflater mInflater) 
{this.mInflater = mInflater;}

public LayoutInflater getmInflater()
{return mInflater;}

/**
 * The isViewLoaded flag makes viewDidLoad run only on the first call; returning this allows
 * chained calls.
 */
public ViewController loadView(){
	if(! isViewLoaded){
		isViewLoaded = true;
		viewDidLoad();
	}
	return this;
}

/** Called once, the first time the controller's view is loaded. */
public void viewDidLoad(){
	
}

public void viewWillAppear(boolean animated){}

public void viewDidAppear(boolean animated){}

public void viewWillDisappear(boolean animated){}

public void viewDidDisappear(boolean animated){}

public Activity getActivity() {
	return rootActivity;
}

public void presentModalViewController(ViewController theController, boolean animated){
	
	// The duration must be set before the animations are built below, because each one reads
	// transitionDuration when it is created; for example, animated=false gives 0 ms.
	if(! animated)
		setTransitionDuration(0);
	else
		setTransitionDuration(TRANSITION_DURATION);
	
	startAnimatedController = this;
	theController.parentController = this;
	endAnimatedController = theController;
	
	startAnimatedController.viewWillDisappear(false);
	endAnimatedController.viewWillAppear(false);
	
	theController.parentController = this;
	// The presented controller's view must already exist, because it becomes the last child of the
	// animator.
	this.viewAnimator.addView(this.endAnimatedController.view);
	
	viewAnimator.setInAnimation(inFromRightAnimation());
	viewAnimator.setOutAnimation(outToLeftAnimation());
	
	viewAnimator.startLayoutAnimation();
	// showNext advances one child, which lands on the view just appended when this controller's
	// view was the last child.
	viewAnimator.showNext();
}

/**
 * Called on the presented controller: parentController must be non-null, and this controller's
 * viewAnimator must be the animator holding both views.
 */
public void dismissModalViewController(boolean animated){
	
	if(! animated)
		setTransitionDuration(0);
	else
		setTransitionDuration(TRANSITION_DURATION);
	
	startAnimatedController = this;
	endAnimatedController = parentController;
	
	startAnimatedController.viewWillDisappear(false);
	endAnimatedController.viewWillAppear(false);
	
	// The parent link is cleared here, but endAnimatedController still holds the parent until
	// onAnimationEnd.
	parentController = null;
	
	viewAnimator.setInAnimation(inFromLeftAnimation());
	viewAnimator.setOutAnimation(outToRightAnimation());
	
	viewAnimator.startLayoutAnimation();
	// The view is removed after the slide-out rather than now, so the outgoing view stays on
	// screen while it animates.
	needToBeRemoved = true;
	viewAnimator.showPrevious();
}

protected Animation inFromRightAnimation() {
	 
    // The view starts one parent width to the right (+1.0) and ends in place (0.0), with no
    // vertical movement.
    Animation inFromRight = new TranslateAnimation(
    Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    );
    inFromRight.setDuration(transitionDuration);
    inFromRight.setInterpolator(new LinearInterpolator());
    return inFromRight;
}

protected Animation outToLeftAnimation() {
    Animation outtoLeft = new TranslateAnimation(
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    );
    outtoLeft.setDuration(transitionDuration);
    outtoLeft.setInterpolator(new LinearInterpolator());
    // Only the two out-animations register this listener, so onAnimationEnd runs once per
    // transition, when the outgoing view finishes.
    outtoLeft.setAnimationListener(this);
    return outtoLeft;
}

protected Animation inFromLeftAnimation() {
	 
    Animation inFromLeft = new TranslateAnimation(
    Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    );
    inFromLeft.setDuration(transitionDuration);
    inFromLeft.setInterpolator(new LinearInterpolator());
    return inFromLeft;
}

protected Animation outToRightAnimation() {
    Animation outtoRight = new TranslateAnimation(
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    );
    outtoRight.setDuration(transitionDuration);
    outtoRight.setInterpolator(new LinearInterpolator());
    outtoRight.setAnimationListener(this);
    return outtoRight;
}

@Override
public void onAnimationEnd(Animation animation) {
	// A zero duration means the transition was not animated, so the did-callbacks receive false.
	if(transitionDuration == 0){
		if(startAnimatedController != null)
			startAnimatedController.viewDidDisappear(false);
		
		if(endAnimatedController != null)
			endAnimatedController.viewDidAppear(false);
	}
	else{
		if(startAnimatedController != null)
			startAnimatedController.viewDidDisappear(true);
		
		if(endAnimatedController != null)
			endAnimatedController.viewDidAppear(true);
	}
	
	// The pair is cleared so that a later animation end cannot notify stale controllers.
	startAnimatedController = null;
	endAnimatedController = null;
	
	if(needToBeRemoved) {
		// The dismissed view is the last child, because presentModalViewController appended it.
		viewAnimator.removeViewAt(viewAnimator.getChildCount() - 1);
		needToBeRemoved = false;
	}
	
}


@Override
public void onAnimationRepeat(Animation animation) {
	
}

@Override
public void onAnimationStart(Animation animation) {
	
}

public void setTransitionDuration(int transitionDuration) {
	this.transitionDuration = transitionDuration;
}

public int getTransitionDuration() {
	return transitionDuration;
}

}
