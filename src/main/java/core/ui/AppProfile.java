/*
 * Holds the one app-wide controller: getInstance builds a subclass named AppProfile in
 * AppGlobals.packageName, and the constructor pairs it with a BaseScreen whose class name comes
 * from the subclass name. Navigation goes through navigateTo: it records the name and arguments on
 * a back stack, tears down the current screen's transient state, stores a Command, and calls
 * start. The first boot loads asynchronously and runs the stored command from its result callback.
 * Later boots run the command at once. Commands reach "call…" methods on the profile by
 * reflection, and those methods usually call render, which reaches "build…" methods on the screen.
 */
package core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.AppGlobals;
import core.AsyncRequest;
import core.database.Database;
import core.database.DatabaseConfig;
import core.ui.ad.AdBanner;

public abstract class AppProfile {
	
	public static class EmptyEvent {
		
	}
	
	public static class ActivityResult {
		private int requestCode;
		private int resultCode;
		private Intent data;
		
		public ActivityResult(int requestCode, int resultCode, Intent data){
			setRequestCode(requestCode);
			setResultCode(resultCode);
			setData(data);
		}

		private void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}

		private void setData(Intent data) {
			this.data = data;
		}

		private void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}
		
		
	}
	
	public static class ResultData {
		
		private Intent intent;
		private Bundle extras;
		
		public ResultData(Intent intent, Bundle extras){
			setIntent(intent);
			setExtras(extras);
		}

		private void setIntent(Intent intent) {
			this.intent = intent;
		}

		private void setExtras(Bundle extras) {
			this.extras = extras;
		}
	}
	
	public static interface ResultFilter {
		boolean accept(Object sender, ResultData data);
	}
	
	public static interface EventListener {
		abstract void onEvent(Object sender, EmptyEvent e);
	}
	
	public static interface ResultListener {
		abstract void onResult(Object sender, ActivityResult e);
	}

	public static interface Lifecycle {
		abstract void onStart();
		abstract void onStop();
	}
	
	public static interface Command {
		void execute(Object profile);
	}
	
	/**
	 * One back-stack entry: the navigation name without its "call" prefix, plus the arguments to
	 * pass again on reload or goBack.
	 */
	public class PendingCall {
		
		private String name;
		private Object[] args;
		
		public PendingCall(String name, Object[] args){
			setName(name);
			setArgs(args);
		}
		
		private void setName(String name) {
			this.name = name;
		}
		
		private void setArgs(Object[] args) {
			this.args = args;
		}

		public String getName() {
			return name;
		}
		
		public Object[] getArgs(){
			return args;
		}
		
	}
	
	public static class NavigationConfig {
		
		private int id;
		private Lifecycle controller;
	
		protected int getId(){
			return id;
		}
		
		protected Lifecycle getController(){
			return controller;
		}
	}
	
	/**
	 * The singleton. It is assigned only by getInstance and cleared only by reset.
	 */
	protected static AppProfile instance;	
	private ResultListener resultListener;
	private MenuSettings menuSettings;
	private Command command;
	private NavigationConfig navigation;
	private ResultFilter filter;
	private core.ui.ad.AdBanner navigator;
	private SplashScreen splash;
	private boolean initialized;
	private boolean loaded;
	private BaseScreen content;
	/**
	 * Navigation history with the newest entry last. currentEntry reads the top entry, and goBack
	 * pops from it.
	 */
	private List<PendingCall> backStack;
	/**
	 * True only while reload runs, so that navigateTo does not push the entry it is re-running.
	 */
	private boolean restoring;
	private boolean running;
	
	/**
	 * The instance check blocks a second construction once getInstance has stored one. initContent
	 * uses getClass(), so it resolves against the concrete subclass.
	 */
	public AppProfile(){
		if(instance != null){
			throw new core.AppException("Instancie Profile através de Profile.getInstance()");
		}
		setRunning(false);
		setInitialized(false);
		setLoaded(false);
		setBackStack(new ArrayList<PendingCall>());
		initContent();
	}
	
	private boolean isRestoring(){
		return restoring;
	}
	
	private boolean isInitialized(){
		return initialized;
	}
	
	private void setContent(BaseScreen content){
		this.content = content;
	}
	
	private void setBackStack(List<PendingCall> backStack) {
		this.backStack = backStack;
	}

	/**
	 * If the class can't be found or constructed, the stack trace is printed and null is returned,
	 * and the next call tries again.
	 */
	public static AppProfile getInstance(){
		if(instance == null){
			try {
				instance = (AppProfile) Class.forName(AppGlobals.packageName + "." + "App" + "Profile").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	private void setRestoring(boolean restoring) {
		this.restoring = restoring;
	}
	
	/**
	 * Each teardown step swallows its own exception so that the singleton is always cleared, and
	 * the next getInstance then builds a fresh profile and screen.
	 */
	public static void reset(){
		if(instance != null){
			try {
				instance.detachListener();
			} catch(Exception e){
				
			}
			try {
				if(instance.getNavigator() != null){
					instance.getNavigator().destroy2();
				}
			} catch(Exception e){
				
			}
		}
		instance = null;
	}
	
	private void setInitialized(boolean initialized){
		this.initialized = initialized;
	}
	
	private AppProfile boot(){
		
		// Once a boot has started, later calls skip loading and only run the pending command.
		if(isRunning()){
			runCommand();
			return this;
		}
		setRunning(true);
		
		new core.AsyncRequest()
		.setCompleteCallback(new core.AsyncRequest.CompleteListener() {
			
			@Override
			public void onComplete(Object sender, core.AsyncRequest.CompleteOutcome e) {	
				// The initialized flag limits onReady to once. refresh shares the same flag.
				if(!AppProfile.this.isInitialized()){
					AppProfile.this.onReady();
					AppProfile.this.setInitialized(true);
				}
				if(AppProfile.this.getSplash() != null){
					if(!AppProfile.this.isLoaded()){
						AppProfile.this.getSplash().display();
					}
				}
			}
		})
		.setProgressCallback(new core.AsyncRequest.ProgressListener() {
			
			@Override
			public void onProgress(Object sender, core.AsyncRequest.ProgressBuilder e) {
				AppProfile.this.onLoad();
				// The database is opened only when setAppListener has stored a DatabaseConfig.
				if(core.AppGlobals.databaseConfig != null){
					Database.getInstance();
				}
				AppProfile.this.getContent().onPrepare();
			}
			
		})
		.setResultCallback(new core.AsyncRequest.ResultListener() {
			
			@Override
			public void onResult(Object sender, core.AsyncRequest.Outcome e) {
				
				if(e.getError() != null){
					e.getError().printStackTrace();
				}
				
				// waitMinimumTime sleeps in a loop, so this callback blocks until the splash has
				// shown for its minimum duration.
				if(AppProfile.this.getSplash() != null){
					AppProfile.this.getSplash().waitMinimumTime();
				}
				
				AppProfile.this.getContent().onContentLoaded();
				// This is the point where the navigation command stored before or during boot
				// takes effect.
				AppProfile.this.runCommand();
				AppProfile.this.scheduleService();
				
			}
		})
		.execute2()
		;
	
		return this;
	}
	
	/**
	 * Skips scheduling while a run is active (serviceRunning) or while the repeating alarm is set
	 * (repeatingScheduled).
	 */
	private void scheduleService(){
		
		if(core.AppGlobals.serviceRunning) return;
		if(core.AppGlobals.repeatingScheduled) return;
		// Each guard returns silently: the scheduler must be due, have a start listener and be
		// restartable.
		if(!getServiceScheduler().isDue()) return;
		if(getServiceScheduler().getStartListener() == null) return;
		if(!getServiceScheduler().isRestartable()) return;

		// With the default 5000 ms delay, start runs five seconds later on a Handler bound to the
		// calling thread's Looper. Exceptions in that delayed start are only printed, while the
		// immediate branch lets them propagate.
		if(getServiceScheduler().getStartDelay() > 0){
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					try {
						getServiceScheduler().start();
					} catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
			}, getServiceScheduler().getStartDelay());
		} else {
			getServiceScheduler().start();
		}

	}

	private Command getCommand(){
		return command;
	}
	
	private List<PendingCall> getBackStack(){
		return backStack;
	}
	
	private void runCommand(){
		if(getCommand() == null) return;
		getCommand().execute(this);
	}
	
	private SplashScreen getSplash(){
		return splash;
	}

	private boolean isLoaded(){
		return loaded;
	}
	
	protected AppProfile setAppListener(DatabaseConfig conf){
		AppGlobals.databaseConfig = conf;
		return this;
	}
	
	protected AppProfile setNavigator(AdBanner banner){
		this.navigator = banner;
		return this;
	}

	protected AppProfile setMenuSettings(MenuSettings settings){
		this.menuSettings = settings;
		return this;
	}
	
	protected AppProfile setSplash(SplashScreen splash){
		this.splash = splash;
		return this;
	}

	protected AppProfile setCommand(Command command){
		this.command = command;
		return this;
	}
	
	protected AppProfile setNavigation(NavigationConfig conf){
		this.navigation = conf;
		return this;
	}
	
	public AppProfile navigateTo(final String name){
		return navigateTo(name, new Object[0]);
	}
	
	public AppProfile navigateTo(final String name, final Object... args){
		// For example, "settings" becomes "callSettings". An empty name makes substring throw.
		final String methodName = "call" + name.substring(0,1).toUpperCase(Locale.ROOT) + name.substring(1);
		if(!isRestoring()){
			getBackStack().add(new PendingCall(name, args));
		}
		// These steps clear state left by the previous screen: the listener, the keyboard, the
		// menu, the action bar, back handling, the search view and pending requests.
		detachListener();
		getContent().createKeyboard().hide();
		if(getContent().getMenuState() != null){ 
			getContent().getMenuState().reset();
		}
		getContent().getActionBarHelper().reset();
		getContent().setBackTarget(getContent().getBackHandler());
		getContent().setOnBack(null);
		try {
			getContent().getNavigation().collapseSearch();
		} catch(Exception e){}
		// Requests are cancelled before the list is cleared, so none of them completes against the
		// next screen.
		for(AsyncRequest r : getContent().getItems()){
			r.cancel2();
		}
		getContent().getItems().clear();
		setCommand(new Command(){

			@Override
			public void execute(Object profile) {
				// Parameter types are the runtime classes of the arguments, so a target method
				// must declare exactly those classes, such as Integer rather than int. A null
				// argument throws here.
				Class<?>[] types = new Class<?>[0];
				if(args != null){
					types = new Class<?>[args.length];
					for(int i = 0; i != args.length; i++){
						types[i] = args[i].getClass();
					}
				}
				try {
					// callAbout is called directly, and a no-argument callMain is looked up on
					// AppProfile, where both are declared. getDeclaredMethod on the subclass would
					// not find these inherited methods.
					if(methodName.equalsIgnoreCase("callAbout")){
						callAbout();
					} else if(methodName.equalsIgnoreCase("callMain") && args.length == 0){
						AppProfile.class.getDeclaredMethod(methodName, types)
						.invoke(profile, args != null ? args : new Object[0]);
					} else {
						// All other targets must be declared in the concrete profile class itself,
						// because getDeclaredMethod ignores superclasses.
						profile.getClass()
						.getDeclaredMethod(methodName, types)
						.invoke(profile, args != null ? args : new Object[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// When reflection wraps a failure, the wrapped cause's stack trace is kept, so
					// the trace points into the called method.
					throw new core.AppException(e.getMessage(), e.getCause() != null ? e.getCause().getStackTrace() : e.getStackTrace());
				}
			}
			
		})
		.start()
		;
		return this;
	}
	
	protected abstract void onLoad();
	
	protected void setRunning(boolean running) {
		this.running = running;
	}
	
	public AppProfile render(String name){
		return render(name, new Object[0]);
	}
	
	public AppProfile render(String name, Object... args){
		// Works like navigateTo but uses the "build" prefix and invokes on the screen object, for
		// example "main" becomes "buildMain". It does not touch the back stack.
		String methodName = "build" + name.substring(0,1).toUpperCase(Locale.ROOT) + name.substring(1);
		Class<?>[] types = new Class<?>[0];
		if(args != null){
			types = new Class<?>[args.length];
			for(int i = 0; i != args.length; i++){
				types[i] = args[i].getClass();
			}
		}
		try {
			if(methodName.equalsIgnoreCase("buildAbout")){
				getContent().buildAbout();
			} else {
				Method f = getContent()
				.getClass()
				.getDeclaredMethod(methodName, types)
				;
				f.invoke(getContent(), args);
			}
		} catch (Exception e) {
			throw new core.AppException(e.getMessage(), e.getCause() != null ? e.getCause().getStackTrace() : e.getStackTrace());
		}
		return this;
	}
	
	protected abstract void onReady();
	
	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public void callAbout(){
		render("about");
	}
	
	public void callMain(){
		render("main");
	}
	
	public BaseScreen getContent(){
		return content;
	}
	
	/**
	 * Runs boot, which either starts the first load or runs the pending command straight away.
	 */
	protected AppProfile start(){
		boot();
		return this;
	}

	protected void initContent(){
		String name = getClass().getName();
		int dotIndex = name.lastIndexOf(".");
		if(dotIndex == -1) throw new core.AppException();
		String pkg = name.substring(0,dotIndex + 1);
		String className = name.substring(dotIndex + 1);
		// The last seven characters are dropped and "Content" is appended. For example,
		// "AppProfile" has length 10, so the first 3 characters are kept, giving "AppContent" in
		// the same package.
		className = className.substring(0, className.length() - 7) + "Content";
		try {
			setContent((BaseScreen) Class.forName(pkg + className).newInstance());
		} catch (Exception e) {
			throw new core.AppException(e.getMessage());
		}
	}

	/**
	 * The restoring flag stops navigateTo from pushing a duplicate of the entry being re-run.
	 */
	public void reload() {
		setRestoring(true);
		navigateTo(currentEntry().getName(), currentEntry().getArgs());
		setRestoring(false);
	}
	
	/**
	 * With fewer than two entries there is nothing to return to, so the app goes to "main", which
	 * pushes a new entry.
	 */
	public void goBack(){
		if(getBackStack().size() < 2){
			navigateTo("main");
			return;
		}
		// Both the current top and the previous entry are removed, and navigateTo pushes the
		// previous one back. For example, [main, list, detail] becomes [main] and then [main,
		// list].
		getBackStack().remove(getBackStack().size() - 1);
		PendingCall current = getBackStack().remove(getBackStack().size() - 1);
		navigateTo(current.getName(), current.getArgs());
	}

	/**
	 * onLoad runs only if no boot or refresh has set initialized yet. onPrepare runs on every
	 * call.
	 */
	public AppProfile refresh() {

		if(!isInitialized()){
			onLoad();
			setInitialized(true);
		}
		getContent().onPrepare();
		
		return this;
	}

	protected NavigationConfig getNavigation(){
		return navigation;
	}
	
	protected MenuSettings getMenuSettings(){
		return menuSettings;
	}
	
	protected ResultListener getResultListener(){
		return resultListener;
	}
	
	public ServiceScheduler getServiceScheduler(){
		return ServiceScheduler.getInstance();
	}
	
	/**
	 * The screen's callback fires with this profile at most once per attachment, because it is
	 * cleared right after.
	 */
	protected void detachListener(){
		if(getContent().getCallback() == null) return;
		getContent().getCallback().onCallback(this);
		getContent().setCallback(null);
	}

	protected ResultFilter getFilter(){
		return filter;
	}

	protected boolean isRunning(){
		return running;
	}
	
	/**
	 * An empty stack yields a fresh "main" entry that is not pushed.
	 */
	public PendingCall currentEntry(){
		int n = getBackStack().size();
		if(n == 0) return new PendingCall("main", new Object[0]);
		return getBackStack().get(n - 1);
	}
	
	protected AdBanner getNavigator(){
		return navigator;
	}
	
}
