/*
 * Keeps the food list in memory as one shared instance. It holds a SparseArray keyed by item id
 * and a separate ArrayList of ids that gives the display order. Both collections come from outside
 * through setFoodMap and setFoodMapIndex and must be set before the add, sort, size or done calls,
 * which dereference them; clearCacheData nulls them again. Each add, set, delete and done call
 * finishes with JSONUtils.updateExpireFood. sortFoodMap rebuilds the order list with items that
 * are not done first and done items after, each group ascending by expiry.
 */
package th.co.fenmeren.bestbefore.content;

import android.util.SparseArray;

import java.util.ArrayList;

import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

public class ExpireFood {

	public static ExpireFood instance = null;

	private SparseArray<FoodItem> FoodMap;
	private ArrayList<Integer> foodMapIndex;

	private int lastestId;

	public static ExpireFood getInstance() {
		if (instance == null) {
			instance = new ExpireFood();
		}
		return instance;
	}

	public void clearCacheData() {
		if (FoodMap != null) {
			FoodMap.clear();
			FoodMap = null;
		}
		if(foodMapIndex != null){
			foodMapIndex.clear();
			foodMapIndex = null;
		}
	}

	public void setFoodMap(SparseArray<FoodItem> foodMap) {
		FoodMap = foodMap;
	}

	public SparseArray<FoodItem> getAll() {
		return FoodMap;
	}

	public int getFoodMapSize() {
		return FoodMap.size();
	}

	public void addFoodItem(FoodItem item) {
		// The counter grows only when the id is new to the map, so re-adding an existing id
		// replaces the item without moving lastestId.
		if (FoodMap.get(item.getId()) == null) {
			lastestId++;
		}
		FoodMap.put(item.getId(), item);
		foodMapIndex.add(item.getId());
		// The id was appended at the end of the order list, so sorting is needed to put it in its
		// place.
		sortFoodMap();
		JSONUtils.updateExpireFood();
	}

	public void setFoodItem(FoodItem item) {
		FoodMap.put(item.getId(), item);
		sortFoodMap();
		JSONUtils.updateExpireFood();
	}

	public void deleteFoodItem(FoodItem item) {
		FoodMap.remove(item.getId());
		FileUtils.deleteFileFromID(item.getId());
		JSONUtils.updateExpireFood();
	}

	public void setDoneFoodItem(FoodItem item) {
		FoodMap.get(item.getId()).setDone();
		JSONUtils.updateExpireFood();
	}

	public void sortFoodMap() {
		// Each id from the current order is insertion-sorted by comepareDate into the list for its
		// done state.
		ArrayList<Integer> validList = new ArrayList<Integer>();
		ArrayList<Integer> invalidList = new ArrayList<Integer>();
		
		for(int i = 0; i < foodMapIndex.size() ; i++){
			FoodItem item = FoodMap.get(foodMapIndex.get(i));
			if(item.isDone()){
				if(invalidList.size() == 0){
					invalidList.add(item.getId());
				} else {
					invalidList = comepareDate(invalidList, item);
				}
			} else {
				if(validList.size() == 0){
					validList.add(item.getId());
				} else {
					validList = comepareDate(validList, item);
				}
			}
		}
		
		// The same list object is cleared and refilled rather than replaced, so a reference taken
		// earlier from getFoodMapIndex sees the new order.
		foodMapIndex.clear();
		for(int i = 0; i < validList.size(); i++){
			foodMapIndex.add(validList.get(i));
		}
		for(int i = 0; i < invalidList.size(); i++){
			foodMapIndex.add(invalidList.get(i));
		}
		
		validList.clear();
		invalidList.clear();
	}
	
	private ArrayList<Integer> comepareDate(ArrayList<Integer> mList, FoodItem item){
		boolean isAdd = false;
		for (int j = 0; j < mList.size() ; j++) {
			if(!isAdd){
				// The test is strict, so an item with the same expiry as existing ones goes after
				// them. For example, with expiries [5, 9] an item with 7 is inserted at j=1,
				// giving [5, 7, 9], and isAdd stops any further insert.
				if (item.getExpDateLong() < FoodMap.get(mList.get(j)).getExpDateLong()) {
					mList.add(j, item.getId());
					isAdd = true;
				}
			}
		}
		if(!isAdd){
			mList.add(item.getId());
		}
		
		return mList;
	}

	public int getLastestId() {
		return lastestId;
	}

	/**
	 * Returns the id the next new item would take, without changing the counter.
	 */
	public int getNewestId() {
		return lastestId + 1;
	}

	public void setLastestId(int lastestId) {
		this.lastestId = lastestId;
	}

	public ArrayList<Integer> getFoodMapIndex() {
		return foodMapIndex;
	}

	public void setFoodMapIndex(ArrayList<Integer> foodMapIndex) {
		this.foodMapIndex = foodMapIndex;
	}

}
