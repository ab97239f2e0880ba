/*
 * Singleton that runs background work through core.service.Service, either once or on a repeating
 * alarm. start either starts the service or sets an inexact repeating alarm that broadcasts to
 * Receiver. run stops any current alarm and service, marks AppGlobals.serviceRunning, saves the
 * run time and calls the start listener, then clears the flag and calls the stop listener.
 * AppProfile.scheduleService reads serviceRunning, repeatingScheduled and isDue to decide whether
 * to start again.
 */
package core.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import core.AppException;
import core.AppGlobals;
import core.AsyncRequest;
import core.service.Receiver;
import core.service.Service;

public class ServiceScheduler {

	public static enum Interval {
		/**
		 * The codes are read only by the two millisecond lookups below.
		 */
		FIFTEEN_MINUTES(1), HALF_HOUR(2), HOUR(3), HALF_DAY(4), DAY(5);
		
		private int code;
		
		private Interval(int code){
			setCode(code);
		}
		
		private void setCode(int code){
			this.code = code;
		}
		
		private int getCode(){
			return code;
		}
		
		/**
		 * Example: HALF_DAY is AlarmManager.INTERVAL_HALF_DAY, 43,200,000 ms.
		 */
		protected long getPeriodMillis(){
			switch(getCode()){
				case 1:
					return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
				case 2:
					return AlarmManager.INTERVAL_HALF_HOUR;
				case 3:
					return AlarmManager.INTERVAL_HOUR;
				case 4:
					return AlarmManager.INTERVAL_HALF_DAY;
				case 5:
					return AlarmManager.INTERVAL_DAY;
				default:
					return 0;
			}
		}
		
		/**
		 * Returns the same values as getPeriodMillis. Each of the five codes has a case, so no
		 * constant reaches the 0 default.
		 */
		protected long getMinDelayMillis(){
			switch(getCode()){
				case 1:
					return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
				case 2:
					return AlarmManager.INTERVAL_HALF_HOUR;
				case 3:
					return AlarmManager.INTERVAL_HOUR;
				case 4:
					return AlarmManager.INTERVAL_HALF_DAY;
				case 5:
					return AlarmManager.INTERVAL_DAY;
				default:
					return 0;
			}
		}
	}
	
	public static interface StopListener {
		abstract void onStop(Object sender);
	}
	
	public class ServiceRequest {
		private ServiceScheduler scheduler;
		
		public ServiceRequest(ServiceScheduler scheduler){
			setScheduler(scheduler);
		}

		private void setScheduler(ServiceScheduler scheduler) {
			this.scheduler = scheduler;
		}
		
	}
	
	public static interface StartListener {
		abstract void onStart(Object sender, ServiceRequest e);
	}
	
	private static ServiceScheduler instance;
	private boolean sticky;
	private Interval interval;
	private StartListener startListener;
	private StopListener stopListener;
	private boolean synchronous;
	private boolean restartable;
	private int startDelay;
	private boolean bootStart;
	
	/**
	 * Defaults: a 5000 ms start delay, no interval (one-shot mode) and restartable.
	 */
	private ServiceScheduler(){
		setStartDelay(5000);
		setInterval(null);
		setSticky(false);
		setBootStart(false);
		setSynchronous(false);
		setRestartable(true);
	}
	
	public static ServiceScheduler getInstance(){
		if(instance == null){
			instance = new ServiceScheduler();
		}
		return instance;
	}

	private boolean hasPermission(String name){
		return AppGlobals.appContext.checkCallingOrSelfPermission(name) == 
				PackageManager.PERMISSION_GRANTED;
	}
	
	private void log(String message){
		// Debug logging is tied to the sticky flag.
		if(!isSticky()) return;
		Log.d("core.ui.Service", message);
	}
	
	/**
	 * The first alarm fires at once, since it starts at the current elapsedRealtime.
	 * repeatingScheduled marks the alarm as set, so scheduleService does not schedule again.
	 */
	private void startRepeating(){
		if(getInterval() == null){
			return;
		}
		log("Repetidor iniciado");
		AppGlobals.repeatingScheduled = true;
		Intent broadcast = new Intent(AppGlobals.appContext, Receiver.class);
		broadcast.setAction("core.ui.Service.ACTION_SERVICE_STARTED");
		// Request code 0 and the same action and component let cancelRepeating rebuild an equal
		// PendingIntent to cancel.
		PendingIntent repeatIntent = PendingIntent.getBroadcast(AppGlobals.appContext, 0, broadcast, 0);
		AlarmManager manager = (AlarmManager)AppGlobals.appContext.getSystemService(Context.ALARM_SERVICE);
		manager.setInexactRepeating(
			AlarmManager.ELAPSED_REALTIME_WAKEUP, 
			SystemClock.elapsedRealtime(), 
			getInterval().getPeriodMillis(), repeatIntent
		);
	}
	
	/**
	 * Clears repeatingScheduled so scheduleService may schedule again.
	 */
	private void cancelRepeating(){
		AppGlobals.repeatingScheduled = false;
		Intent intent = new Intent(AppGlobals.appContext, Receiver.class);
		intent.setAction("core.ui.Service.ACTION_SERVICE_STARTED");
		PendingIntent pending = PendingIntent.getBroadcast(AppGlobals.appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager)AppGlobals.appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending);
		pending.cancel();
	}

	private void saveLastRunTime(){
		// apply writes in the background, while clearLastRunTime uses commit, which writes
		// synchronously.
		long now = System.currentTimeMillis();
		AppGlobals
		.appContext
		.getSharedPreferences("core", Context.MODE_PRIVATE)
		.edit()
		.putLong("service_last_time_runned", now)
		.apply();
		log("set preferences service_last_time_runned: " + now);
	}
	
	private void clearLastRunTime(){
		AppGlobals
		.appContext
		.getSharedPreferences("core", Context.MODE_PRIVATE)
		.edit()
		.putLong("service_last_time_runned", 0)
		.commit();
		log("clear preferences service_last_time_runned");
	}
	
	private StopListener getStopListener(){
		return stopListener;
	}
	
	public ServiceScheduler setStartDelay(int millis){
		this.startDelay = millis;
		return this;
	}
	
	public ServiceScheduler setStopListener(StopListener listener){
		this.stopListener = listener;
		return this;
	}
	
	public ServiceScheduler setInterval(Interval interval){
		this.interval = interval;
		return this;
	}

	public ServiceScheduler setBootStart(boolean enabled){
		// Enabling fails unless RECEIVE_BOOT_COMPLETED is granted. Disabling is never checked.
		if (enabled) {
			if (!hasPermission("android.permission.RECEIVE_BOOT_COMPLETED")) {
				throw new AppException("Necessária permissão android.permission.RECEIVE_BOOT_COMPLETED");
			}
		}
		this.bootStart = enabled;
		return this;
	}
	
	public ServiceScheduler setOnStartListener(StartListener listener){
		this.startListener = listener;
		return this;
	}
	
	public StartListener getStartListener(){
		return startListener;
	}
	
	public ServiceScheduler setRestartable(boolean restartable) {
		this.restartable = restartable;
		return this;
	}
	
	public Interval getInterval(){
		return interval;
	}
	
	public ServiceScheduler setSticky(boolean b){
		this.sticky = b;
		return this;
	}
	
	public ServiceScheduler start(){
		
		if(getStartListener() == null){
			throw new core.AppException("evento setOnStartListener precisa ser definido antes");
		}

		// Without an interval the service starts once. With one, only the alarm is set, and each
		// broadcast drives later runs.
		if(getInterval() == null){

			Intent startIntent = new Intent(AppGlobals.appContext, core.service.Service.class);
			AppGlobals.appContext.startService(startIntent);
		
		} else {
			startRepeating();
		}
		
		return this;
	}
	
	public ServiceScheduler setSynchronous(boolean b){
		this.synchronous = b;
		return this;
	}

	public ServiceScheduler stop(){
		log("Serviço stop chamado");
		cancelRepeating();
		Intent startIntent = new Intent(AppGlobals.appContext, Service.class);
		AppGlobals.appContext.stopService(startIntent);
		// The stored run time is reset only in one-shot mode, where isDue ignores it anyway.
		if(getInterval() == null){
			clearLastRunTime();
		}
		return this;
	}
	
	public boolean isBootStart(){
		return bootStart;
	}
	
	public int getStartDelay(){
		return startDelay;
	}

	public void run(){
		if(getStartListener() == null) return;
		// Cancels any alarm and running service first. serviceRunning marks the run as active for
		// scheduleService.
		stop();
		AppGlobals.serviceRunning = true;
		saveLastRunTime();
		// In synchronous mode the listener runs on the calling thread, so serviceRunning stays
		// true until it returns.
		if(isSynchronous()){
			getStartListener().onStart(this, new ServiceRequest(this));
			AppGlobals.serviceRunning = false;
			if(getStopListener() != null){
				getStopListener().onStop(this);
			}
			return;
		}
		new AsyncRequest()
		.setProgressCallback(new AsyncRequest.ProgressListener() {
			
			@Override
			public void onProgress(Object sender, AsyncRequest.ProgressBuilder e) {
				getStartListener().onStart(ServiceScheduler.this, new ServiceRequest(ServiceScheduler.this));
			}
		})
		.setResultCallback(new AsyncRequest.ResultListener() {
			
			@Override
			public void onResult(Object sender, AsyncRequest.Outcome e) {
				// setCatchingErrors routes listener failures here as e.getError(), so the flag is
				// cleared and onStop runs even after an error.
				AppGlobals.serviceRunning = false;
				if(e.getError() != null) e.getError().printStackTrace();
				if(getStopListener() != null){
					getStopListener().onStop(ServiceScheduler.this);
				}
			}
		})
		.setCatchingErrors(true)
		.execute2()
		;
	}
	
	/**
	 * Always true without an interval. Otherwise the last run must be at least one period plus one
	 * minute ago. For example, HOUR after a run at time T is due from T + 3,600,000 + 60,000 ms.
	 * With no stored time the value is 0, so it counts as due.
	 */
	protected boolean isDue() {
		if(getInterval() == null) return true;
		long now = System.currentTimeMillis();
		long last = AppGlobals
		.appContext
		.getSharedPreferences("core", Context.MODE_PRIVATE)
		.getLong("service_last_time_runned", 0);
		log("last_time_runned=" + last);
		return last + getInterval().getMinDelayMillis() + DateUtils.MINUTE_IN_MILLIS <= now;
	}

	public boolean isRestartable(){
		return restartable;
	}
	
	public boolean isSticky() {
		return sticky;
	}
	
	public boolean isSynchronous() {
		return synchronous;
	}

}
