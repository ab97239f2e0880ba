/*
 * Manages one Google Mobile Ads banner: chained public setters configure it, and load() creates
 * the AdView, puts it in a container and requests an ad. Later load() calls move that same AdView
 * into the current container instead of creating another. The container is either a ViewGroup
 * given to setContainer or a view looked up by id in the activity held in AppGlobals.appContext.
 * lastContainer remembers where the banner was put, so detach() can take it out again. resume2,
 * pause2 and destroy2 forward to the AdView and ignore any exception, including the one raised
 * before any AdView exists.
 */
package core.ui.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.outfall.core.resources.ViewIds;

import core.AppGlobals;

import java.util.ArrayList;

public class AdBanner {
	private boolean enabled;
	private boolean useTestDevices;
	/**
	 * loaded becomes true once the AdView exists and its first request has been sent; after that,
	 * load only re-attaches the view.
	 */
	private boolean loaded;
	/**
	 * Stays true only until the first loadInternal call that passes the enabled check, and gates
	 * the one-time fallback to defaultContainerId.
	 */
	private boolean reuse;
	private ViewGroup container;
	private ViewGroup lastContainer;
	private String adUnitId;
	private AdSize adSize;
	private AdRequest adRequest;
	private AdView adView;
	private String[] testDevices;
	private int defaultContainerId = ViewIds.coreViewGroupAd;
	/**
	 * 0 means no id lookup; a positive id is looked up on every load and overrides any container
	 * given to setContainer.
	 */
	private int viewId;
	private boolean logEnabled;
	
	{
		// Defaults are enabled, no test devices, smart banner size, and the one-time container
		// fallback still pending.
		setEnabled(true);
		setUseTestDevices(false);
		setLoaded(false);
		setTestDevices(new String[]{});
		setAdSize(AdSize.SMART_BANNER);
		setReuse(true);
	}
	
	private void setViewId(int viewId) {
		this.viewId = viewId;
	}
	
	private void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}
	
	private void setAdView(AdView adView) {
		this.adView = adView;
	}
	
	private void setLastContainer(ViewGroup lastContainer) {
		this.lastContainer = lastContainer;
	}
	
	private void logDebug(String message) {
		if(!isLogEnabled()) {
			return;
		}
		
		Log.d("core.ui.ad.AdMob", message);
	}
	
	private void setTestDevices(String[] testDevices) {
		this.testDevices = testDevices;
	}
	
	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	private void setReuse(boolean reuse) {
		this.reuse = reuse;
	}

	private AdView getAdView() {
		return adView;
	}

	/**
	 * Removes the AdView from the container it was last added to, then from whatever parent still
	 * holds it, so a later addView does not fail because the view already has a parent.
	 */
	public AdBanner detach() {
		try {
			if(getLastContainer() != null) {
				getLastContainer().removeView(getAdView());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(getAdView() != null && getAdView().getParent() != null) {
			((ViewGroup)getAdView().getParent()).removeView(getAdView());
		}
		return this;
	}

	private AdSize getAdSize() {
		return adSize;
	}

	private void createView() {
		// The AdView takes the size and unit id current at this moment; later setter calls do not
		// change an existing AdView.
		AdView adView = new AdView(AppGlobals.appContext);
		adView .setAdSize(getAdSize());
		adView.setAdUnitId(getAdUnitId());
		setAdView(adView);
	}

	/**
	 * Test device ids are added only when useTestDevices is set: a built-in id first, then every
	 * id from addTestDevices. The request is built once, on the first successful load, so later
	 * test-device changes have no effect.
	 */
	private void createRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		
		if(isUseTestDevices()) {
			builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			for(String testDevice : getTestDevices()) {
				builder.addTestDevice(testDevice);
			}
		}
		setAdRequest(builder.build());
	}

	private String getAdUnitId() {
		return adUnitId;
	}

	private ViewGroup getContainer() {
		return container;
	}

	/**
	 * Runs only when the AdView already exists: it pulls the view out of its old parent and adds
	 * it to the current container, so one ad instance moves between screens without a new request.
	 */
	private AdBanner attachExisting() {
		// remove de onde está
		detach();
		
		// coloca no container
		getContainer().addView(getAdView());
		
		setLastContainer(getContainer());
		return this;
	}
	
	private AdBanner loadInternal() {
		if(!isEnabled()) {
			return this;
		}
		// Example: a fresh banner with no setContainer call and no id gets viewId =
		// defaultContainerId here. The fallback happens once, but viewId stays set, so every later
		// load looks that id up again.
		if(isReuse()) {
			if(getViewId() == 0 && getContainer() == null) {
				setViewId(defaultContainerId);
			}
			setReuse(false);
		}
		
		if(getViewId() > 0) {
			// appContext must be an Activity here; if the id is not in its current layout, the
			// whole load is skipped and nothing changes.
			View v = ((Activity)AppGlobals.appContext).findViewById(viewId);
			if(v == null) {
				logDebug("View não encontrada, carregamento ignorado");
				return this;
			}
			setContainer((ViewGroup)v);
		}
		
		// se já carregou, injeta na View existente
		if(isLoaded()) {
			return attachExisting();
		}
		
		// cria o adview
		createView();
		
		// injeta
		getContainer().addView(getAdView());
		
		// cria a request
		createRequest();
		
		// If no container was resolved, the addView above throws, load() prints it and loaded
		// stays false, so the next load starts from scratch.
		setLastContainer(getContainer());
		
		// atualiza
		setLoaded(true);
		// loaded is set before loadAd, so a load that reaches this point is never repeated; later
		// loads only re-attach.
		getAdView().loadAd(getAdRequest());
		
		return this;
	}

	private AdRequest getAdRequest() {
		return adRequest;
	}

	private boolean isUseTestDevices() {
		return useTestDevices;
	}

	private boolean isEnabled() {
		return enabled;
	}

	private boolean isLoaded() {
		return loaded;
	}

	public AdBanner setAdSize(AdSize adSize) {
		this.adSize = adSize;
		return this;
	}
	
	public AdBanner setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		return this;
	}

	public AdBanner setContainer(ViewGroup container) {
		this.container = container;
		return this;
	}

	private ViewGroup getLastContainer() {
		return lastContainer;
	}

	private String[] getTestDevices() {
		return testDevices;
	}

	public AdBanner setUseTestDevices(boolean useTestDevices) {
		this.useTestDevices = useTestDevices;
		return this;
	}
	
	/**
	 * Appends rather than replaces: with {"a"} stored, addTestDevices("b", "c") leaves {"a", "b",
	 * "c"}, and duplicates are kept.
	 */
	public AdBanner addTestDevices(String ... testDevices) {
		ArrayList<String> list = new ArrayList<>();
		
		for(String item : getTestDevices()) {
			list.add(item);
		}
		
		for(String item : testDevices) {
			list.add(item);
		}
		
		setTestDevices(list.toArray(new String[]{}));
		
		return this;
	}
	
	private int getViewId() {
		return viewId;
	}

	/**
	 * Any exception from loading is printed and swallowed, so the chained call still returns this
	 * banner.
	 */
	public AdBanner load() {
		try {
			loadInternal();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	private boolean isLogEnabled() {
		return logEnabled;
	}

	private boolean isReuse() {
		return reuse;
	}

	public AdBanner setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public void resume2() {
		try {
			getAdView().resume();
		} catch(Exception e) {
		}
	}

	public void destroy2() {
		try {
			getAdView().destroy();
		} catch(Exception e) {
		}
	}
	
	public void pause2() {
		try {
			getAdView().pause();
		} catch(Exception e) {
		}
	}

}
