/*
 * Checks the rules beneath the screens without driving any UI: the order ExpireFood gives its id
 * index, the value and unit RemainDateUtils derives from a calendar, and loading and saving the
 * data file through JSONUtils. The tests work on the ExpireFood singleton and the file directly.
 * The map and index are set before sortFoodMap reorders the index.
 */
package th.co.fenmeren.bestbefore;

import android.util.SparseArray;

import org.junit.Test;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.content.RemainDate;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;
import th.co.fenmeren.bestbefore.util.RemainDateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the order of items, the time left, the data file. */
public class RulesTest extends AppTest {

    /**
     * Only id, expiry and done are set; every other field keeps the FoodItem defaults.
     */
    private static FoodItem item(int id, long exp, boolean done) {
        FoodItem item = new FoodItem();
        item.setId(id);
        item.setExpDate(exp);
        item.setDone(done);
        return item;
    }

    @Test
    public void pendingItemsGoByExpiryThenDoneOnesEqualDatesKeepingTheirOrder() {
        SparseArray<FoodItem> map = new SparseArray<FoodItem>();
        long[] exp = { 50, 20, 50, 10, 30, 5, 20 };
        boolean[] done = { false, true, false, false, true, true, false };
        for (int id = 0; id < exp.length; id++) {
            map.put(id, item(id, exp[id], done[id]));
        }
        ExpireFood food = ExpireFood.getInstance();
        food.setFoodMap(map);
        food.setFoodMapIndex(new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)));
        food.sortFoodMap();
        assertEquals(Arrays.asList(3, 6, 0, 2, 5, 1, 4), food.getFoodMapIndex());

        food.setDoneFoodItem(map.get(5));
        food.sortFoodMap();
        assertEquals(Arrays.asList(5, 3, 6, 0, 2, 1, 4), food.getFoodMapIndex());
    }

    /**
     * Shifts today's date by the given number of days and asks for the time left until then.
     */
    private static RemainDate left(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return RemainDateUtils.getRemainDate(cal);
    }

    @Test
    public void timeLeftIsExpiredTodayDaysWeeksMonthsOrYears() {
        // The boundaries are weeks from 7 days, months from 28 and years from 336, with
        // truncation: 27 gives 3 Weeks, 335 gives 11 Months (335/28) and 700 gives 2 Years.
        // Negative and zero days give EXPIRED and TODAY with a null unit, and getTotalDays returns
        // the raw day count.
        Object[][] cases = { { -1, "EXPIRED", null }, { 0, "TODAY", null }, { 1, "1", "Day" },
                { 6, "6", "Days" }, { 7, "1", "Week" }, { 27, "3", "Weeks" }, { 28, "1", "Month" },
                { 335, "11", "Months" }, { 336, "1", "Year" }, { 700, "2", "Years" } };
        for (Object[] c : cases) {
            RemainDate left = left((Integer) c[0]);
            assertEquals(c[1], left.getValue());
            assertEquals(c[2], left.getUnit());
            assertEquals(c[0], left.getTotalDays());
        }
        Calendar cal = Calendar.getInstance();
        // Besides formatting the date as "Mar, 9 2027", getRemainDate rewrites the passed calendar
        // to 00:01 that day, so the caller's Calendar is changed.
        cal.set(2027, Calendar.MARCH, 9, 18, 30);
        assertEquals("Mar, 9 2027", RemainDateUtils.getRemainDate(cal).getDate());
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, cal.get(Calendar.MINUTE));
    }

    @Test
    public void dataFileRoundTripsAndMissingFieldsTakeTheirDefaults() throws Exception {
        // Without a data file, loading leaves the list empty and the newest id at 0.
        JSONUtils.initExpireFood();
        assertEquals(0, ExpireFood.getInstance().getAll().size());
        assertEquals(0, ExpireFood.getInstance().getNewestId());

        FileUtils.initFolder();
        FileWriter file = new FileWriter(FileUtils.getJSONFile());
        // The entry with no id is dropped, leaving 2 items, and the newest id becomes 10, one past
        // the highest id. Id 4 lacks most fields, which load as an empty name and location, false
        // flags and notifyday -1.
        file.write("{\"content\":[{\"id\":4,\"expdate\":99},\n{\"id\":9,\"name\":\"Tea\",\"expdate\":5,"
                + "\"location\":\"Shelf\",\"alert\":true,\"isdone\":true,\"notifyday\":3},{\"name\":\"no id\"}]}");
        file.close();
        JSONUtils.initExpireFood();
        ExpireFood food = ExpireFood.getInstance();
        assertEquals(2, food.getAll().size());
        assertEquals(10, food.getNewestId());
        FoodItem plain = food.getAll().get(4);
        assertEquals("", plain.getName());
        assertEquals("", plain.getLocation());
        assertFalse(plain.isAlert());
        assertFalse(plain.isDone());
        assertEquals(-1, plain.getNotifyDay());

        // Saves, clears the singleton and reloads, so every field of Tea must survive the file.
        // The index ends 4 then 9 because Tea is done, even though its expiry is earlier.
        JSONUtils.updateExpireFood();
        ExpireFood.instance = null;
        JSONUtils.initExpireFood();
        FoodItem tea = ExpireFood.getInstance().getAll().get(9);
        assertEquals("Tea", tea.getName());
        assertEquals("Shelf", tea.getLocation());
        assertEquals(5, tea.getExpDateLong());
        assertTrue(tea.isAlert());
        assertTrue(tea.isDone());
        assertEquals(3, tea.getNotifyDay());
        assertEquals(Arrays.asList(4, 9), ExpireFood.getInstance().getFoodMapIndex());
    }

    @Test
    public void unreadableDataFileGivesAnEmptyList() throws Exception {
        FileUtils.initFolder();
        FileWriter file = new FileWriter(FileUtils.getJSONFile());
        file.write("not json");
        file.close();
        JSONUtils.initExpireFood();
        assertEquals(0, ExpireFood.getInstance().getAll().size());
    }
}
