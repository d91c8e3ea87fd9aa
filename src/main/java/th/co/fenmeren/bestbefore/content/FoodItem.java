package th.co.fenmeren.bestbefore.content;

import java.util.Calendar;

/**
 * One stored food item. The expiry is kept as millis; getExpDate hands out a new Calendar on each
 * call, so callers may change it freely.
 */
public class FoodItem {

	private int id;
	private String name;
	private String location;
	private long expDate;
	private boolean alert;
	private boolean done;
	private int notifyDay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Calendar getExpDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(expDate);
		return cal;
	}

	public long getExpDateLong() {
		return expDate;
	}

	public void setExpDate(long expDate) {
		this.expDate = expDate;
	}

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * Flips the done flag: the Done and the Undo actions both call this.
	 */
	public void setDone() {
		done = !done;
	}

	public int getNotifyDay() {
		return notifyDay;
	}

	public void setNotifyDay(int notifyDay) {
		this.notifyDay = notifyDay;
	}
}
