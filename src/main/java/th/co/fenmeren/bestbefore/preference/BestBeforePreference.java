/*
 * Keeps one shared set of screen-state flags and two lazily created MemoryCache objects, all
 * reached through getInstance. The four booleans start at their field defaults, are overwritten
 * from the "BestBeforePref" preferences by loadPreference and written back by savePreference.
 * Calling resetAllFirstTime and then savePreference puts the defaults back on disk. The removal
 * path and the external-backup flag live in their own preference files and are read or written
 * straight through, with no copy held in memory.
 */
package th.co.fenmeren.bestbefore.preference;

import android.app.Activity;
import android.content.SharedPreferences;

import th.co.fenmeren.bestbefore.customlist.MemoryCache;

public class BestBeforePreference {
	
	 private static BestBeforePreference instance = null;
	 
	 private final String pref_name = "BestBeforePref";
	 
	 private boolean isAmazonApp;
	 
	 MemoryCache listMemCache;
	 
	 MemoryCache detailMemCache;
	 
	 private boolean isFirstTimeAdd = true ;
	 
	 private boolean isFirstTimeGrid = true ;
	 
	 private boolean isFirstTimeList = true ;
	 
	 private boolean isGrid = false;
	 
	 /**
	  * Creates the object on the first call, and every later call returns that same object. Flags
	  * and caches set through it are therefore seen by every caller.
	  */
	 public static BestBeforePreference getInstance() {
	       if(instance == null) {
	          instance = new BestBeforePreference();
	       }
	       return instance;
	 }

	/**
	 * If no cache was set, or null was passed to the setter, a new empty cache is made here, so
	 * this getter does not return null.
	 */
	public MemoryCache getListMemCache() {
		if(listMemCache == null)
			listMemCache = new MemoryCache();
		return listMemCache;
	}

	public void setListMemCache(MemoryCache listMemCache) {
		this.listMemCache = listMemCache;
	}

	public MemoryCache getDetailMemCache() {
		if(detailMemCache == null)
			detailMemCache = new MemoryCache();
		return detailMemCache;
	}

	public void setDetailMemCache(MemoryCache detailMemCache) {
		this.detailMemCache = detailMemCache;
	}

	public boolean isAmazonApp() {
		return isAmazonApp;
	}

	public void setAmazonApp(boolean isAmazonApp) {
		this.isAmazonApp = isAmazonApp;
	}
	
	/**
	 * Puts back the same values the fields start with. This changes memory only; the stored values
	 * stay as they were until savePreference runs.
	 */
	public void resetAllFirstTime(){
		isFirstTimeAdd = true;
		isFirstTimeGrid = true;
		isFirstTimeList = true;
		isGrid = false;
	}

	public boolean isFirstTimeAdd() {
		return isFirstTimeAdd;
	}

	public void setFirstTimeAdd(boolean isFirstTimeAdd) {
		this.isFirstTimeAdd = isFirstTimeAdd;
	}

	public boolean isFirstTimeGrid() {
		return isFirstTimeGrid;
	}

	public void setFirstTimeGrid(boolean isFirstTimeGrid) {
		this.isFirstTimeGrid = isFirstTimeGrid;
	}

	public boolean isFirstTimeList() {
		return isFirstTimeList;
	}

	public void setFirstTimeList(boolean isFirstTimeList) {
		this.isFirstTimeList = isFirstTimeList;
	}

	public boolean isGrid() {
		return isGrid;
	}

	public void setGrid(boolean isGrid) {
		this.isGrid = isGrid;
	}

	public void loadPreference(Activity ac){
		 SharedPreferences settings = ac.getSharedPreferences(pref_name, 0);
		 // Each key falls back to the current field value when absent, so a first run keeps the
		 // defaults declared above.
		 isFirstTimeAdd= settings.getBoolean("isFirstTimeAdd", isFirstTimeAdd);
		 isFirstTimeGrid= settings.getBoolean("isFirstTimeGrid", isFirstTimeGrid);
		 isFirstTimeList= settings.getBoolean("isFirstTimeList", isFirstTimeList);
		 isGrid= settings.getBoolean("isGrid", isGrid);
	}
	
	public void savePreference(Activity ac){
		 SharedPreferences settings = ac.getSharedPreferences(pref_name, 0);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean("isFirstTimeAdd", isFirstTimeAdd);
		 editor.putBoolean("isFirstTimeGrid", isFirstTimeGrid);
		 editor.putBoolean("isFirstTimeList", isFirstTimeList);
		 editor.putBoolean("isGrid", isGrid);
		 // commit writes synchronously and returns only after the write finishes.
		 editor.commit();
	}
	
	public String loadRemovePath(Activity ac){
		SharedPreferences settings = ac.getSharedPreferences("remove_path", 0);
		// Returns the empty string when no path has been saved.
		return settings.getString("path", "");
	}
	
	public void saveRemovePath(Activity ac,String path){
		SharedPreferences settings = ac.getSharedPreferences("remove_path", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("path",path);
		editor.commit();
	}

	public Boolean loadBackupChecked(Activity ac) {
		SharedPreferences settings = ac.getSharedPreferences("backup_path", 0);
		// Returns false when nothing has been stored.
		return settings.getBoolean("isExternal", false);
	}
	
	public void saveBackupChecked(Activity ac,Boolean isExternal){
		SharedPreferences settings = ac.getSharedPreferences("backup_path", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isExternal", isExternal);
		editor.commit();
	}
}
