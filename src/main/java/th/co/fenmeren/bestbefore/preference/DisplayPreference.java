/*
 * Holds screen dimensions supplied by callers and derives target image sizes by dividing the
 * shorter side by a fixed factor for each view. For a 1080x1920 screen, list, grid and edit get
 * 360 and detail gets 1080. Every size is 0 until both dimensions are set.
 */
package th.co.fenmeren.bestbefore.preference;

public class DisplayPreference {
	 
	 private static DisplayPreference instance = null;
	 
	 int screenWidth;
	 int screenHeight;
	 
	 final int subSampleList = 3;
	 final int subSampleGrid = 3;
	 final int subSampleDetail = 1;
	 final int subSampleEdit = 3;
	 
	 public final static int LIST_TYPE = 0;
	 public final static int GRID_TYPE = 1;
	 public final static int DETAIL_TYPE = 2;
	 
	 public static DisplayPreference getInstance() {
	       if(instance == null) {
	          instance = new DisplayPreference();
	       }
	       return instance;
	 }

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	public int getRequireListSize(){
		return compareScreenLength() / subSampleList;
	}
	
	public int getRequireGridSize(){
		return compareScreenLength() / subSampleGrid;
	}
	
	public int getRequireDetailSize(){
		return compareScreenLength() / subSampleDetail;
	}
	
	public int getRequireEditSize(){
		return compareScreenLength() / subSampleEdit;
	}
	
	/**
	 * Picks the smaller side so the result does not depend on orientation. When width and height
	 * are equal, that value is returned.
	 */
	public int compareScreenLength(){
		int size = screenWidth > screenHeight ? screenHeight : screenWidth;
		return size;
	}
}
