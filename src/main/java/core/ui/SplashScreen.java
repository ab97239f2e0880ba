/*
 * Shows a splash layout during app loading. display swaps the Activity's content view to the
 * layout, optionally hides the action bar, and records the time. waitMinimumTime blocks the
 * calling thread in 500 ms sleeps until the minimum duration has passed, then shows the action bar
 * again. For example, with a 2000 ms minimum and a call 1200 ms after display, the checks at about
 * 1200 and 1700 ms fail, and the wait ends at about 2200 ms.
 */
package core.ui;

import android.os.SystemClock;

import core.AppGlobals;

public class SplashScreen {

	private int layoutId;
	/**
	 * Stays 0 if display was never called, so any nonzero minimum is then already elapsed.
	 */
	private long shownAt;
	private int minimumDuration;
	private boolean hideActionBar;
	
	public SplashScreen setLayoutId(int layoutId){
		this.layoutId = layoutId;
		return this;
	}
	
	public SplashScreen setMinimumDuration(int millis){
		this.minimumDuration = millis;
		return this;
	}
	
	public SplashScreen setHideActionBar(boolean hideActionBar){
		this.hideActionBar = hideActionBar;
		return this;
	}
	
	private void setShownAt(long timeMillis){
		this.shownAt = timeMillis;
	}
	
	/**
	 * The elapsed milliseconds are compared as a long. A duration of 0 means no wait.
	 */
	private boolean isMinimumTimeElapsed(){
		if(getMinimumDuration() == 0) return true;
		return System.currentTimeMillis() - getShownAt() >= getMinimumDuration();
	}
	
	private int getLayoutId(){
		return layoutId;
	}
	
	private int getMinimumDuration(){
		return minimumDuration;
	}
	
	private long getShownAt(){
		return shownAt;
	}
	
	private boolean isHideActionBar(){
		return hideActionBar;
	}
	
	protected void display(){
		if(isHideActionBar()){
			((Activity)AppGlobals.appContext)
			.getController()
			.getContent()
			.getActionBarHelper()
			.getActionBar()
			.hide()
			;
		}
		((Activity)AppGlobals.appContext).setContentView(getLayoutId());
		// The time is taken after setContentView, so layout inflation does not count toward the
		// minimum.
		setShownAt(System.currentTimeMillis());
	}
	
	protected void waitMinimumTime(){
		while(!isMinimumTimeElapsed()){
			SystemClock.sleep(500);
		}
		if(isHideActionBar()){
			((Activity)AppGlobals.appContext)
			.getController()
			.getContent()
			.getActionBarHelper()
			.getActionBar()
			.show()
			;
		}
	}
	
}
