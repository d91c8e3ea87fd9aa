package th.co.fenmeren.bestbefore.content;

/**
 * Time left until an item's expiry, as RemainDateUtils works it out. unit stays null for TODAY and
 * EXPIRED.
 */
public class RemainDate {

	private String value;
	private String unit;
	private String date;
	private int totalDays;
	private int labelColor;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}
}
