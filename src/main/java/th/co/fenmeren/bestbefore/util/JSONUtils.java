/*
 * Saves the ExpireFood item collection as one JSON document in the file given by
 * FileUtils.getJSONFile, and loads it back. initExpireFood parses that file into a SparseArray
 * keyed by id plus a list of ids in file order, then installs both in ExpireFood with the highest
 * id and sorts them. updateExpireFood walks ExpireFood's map and rewrites the whole file with a
 * "content" array and a "db_version" tag, using the same field names the reader expects. Errors
 * are logged rather than thrown.
 */
package th.co.fenmeren.bestbefore.util;

import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;

public class JSONUtils {
	
	private static final String db_version = "v0.01";
	
	public JSONUtils() {
	}
	
	public static void writeToFile(JSONObject obj) {
	    try {
	        // FileWriter replaces any existing content, so each call stores the complete document.
	        FileWriter file = new FileWriter(FileUtils.getJSONFile().getAbsoluteFile());
	        file.write(obj.toString());
	        file.flush();
	        file.close();
	    } catch (IOException e) {
	        Log.e("Tle", "IOException: " + e);
	    }
	}
	
	/**
	 * Returns null when there is no file, it cannot be read, or its text is not valid JSON, so
	 * callers must check for null.
	 */
	public static JSONObject readFromFile(){
		JSONObject obj = null;
		try{
			File jsonFile = FileUtils.getJSONFile();
			if(jsonFile !=null){
				FileReader file = new FileReader(jsonFile.getAbsoluteFile());
				BufferedReader bfr = new BufferedReader(file);
				String line;
				String res = "";
				while(true)
				{
					line = bfr.readLine();
					if(line == null)
					{
						break;
					} else {
						// readLine drops line breaks, so the lines are joined with no separator.
						// JSON allows this, since line breaks may appear only as whitespace
						// between tokens.
						res += line;
					}
				}
				file.close();
				obj = new JSONObject(res);
			}
		}catch (FileNotFoundException e) {
			Log.e("Tle", "FileNotFoundException: " + e);
		} catch (JSONException e) {
			Log.e("Tle", "JSONException: " + e);
		} catch (IOException e) {
			Log.e("Tle", "IOException: " + e);
		}
		
		return obj;
		
	}
	
	public static void initExpireFood() {
		ExpireFood exFood = ExpireFood.getInstance();
		SparseArray<FoodItem> map = new SparseArray<FoodItem>();
		ArrayList<Integer> index = new ArrayList<Integer>();
		// Stays -1 when there is no file or no items.
		int lastestId = -1;
		
		JSONObject obj = readFromFile();
		if(obj != null){		
			try {
				JSONArray jArray = obj.getJSONArray("content");
				for(int i=0;i < jArray.length();i++)
				{
					JSONObject content = jArray.getJSONObject(i);
					FoodItem item = new FoodItem();
					// "id" and "expdate" are required: a missing one throws JSONException, which
					// ends the loop. Items parsed before that point are kept.
					int id = content.getInt("id");
					if(id > lastestId)
						lastestId = id;
					item.setId(id);
					// The other fields are optional: names and locations default to empty, alert
					// and done default to false, and notifyday defaults to -1.
					item.setName(content.optString("name", ""));
					item.setExpDate(content.getLong("expdate"));
					item.setLocation(content.optString("location", ""));
					item.setAlert(content.optBoolean("alert",false));
					item.setDone(content.optBoolean("isdone", false));
					item.setNotifyDay(content.optInt("notifyday",-1));
					// If an id appears twice, the later item replaces the earlier one in the map,
					// but the id is added to the index a second time.
					map.put(id, item);
					index.add(id);
				}
				
			} catch (JSONException e) {
				Log.e("Tle", "JSONException: " + e);
			}
		}
		// Runs even when reading or parsing failed, so ExpireFood then holds an empty or partial
		// collection instead of its earlier data.
		exFood.setFoodMap(map);
		exFood.setLastestId(lastestId);
		exFood.setFoodMapIndex(index);
		exFood.sortFoodMap();
	}
	
	public static void updateExpireFood(){
		ExpireFood exFood  = ExpireFood.getInstance();
		SparseArray<FoodItem> map = exFood.getAll();
		// Nothing is written when the map is null. An empty map writes an empty "content" array.
		if(map!=null){
			JSONObject object = new JSONObject();
			try {
				JSONArray jArray = new JSONArray(); 
				// SparseArray keeps its keys in ascending order, so items are written sorted by
				// id.
				for(int i = 0;i<map.size();i++){
					FoodItem item = map.valueAt(i);
					JSONObject content = new JSONObject();
					content.put("id", item.getId());
					content.put("name", item.getName());
					content.put("expdate", item.getExpDateLong());
					content.put("location", item.getLocation());
					content.put("alert", item.isAlert());
					content.put("isdone", item.isDone());
					content.put("notifyday", item.getNotifyDay());
					jArray.put(content);
				}
				object.put("content", jArray);
				object.put("db_version", db_version);
				writeToFile(object);
				
			} catch (JSONException e) {
				Log.e("Tle", "JSONException: " + e);
			}
			
		}
	}
}
