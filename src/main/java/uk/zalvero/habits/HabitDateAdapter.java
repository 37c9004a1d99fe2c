package uk.zalvero.habits;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * <p>
 * This class isn't just a wrapper for a java.sql.Date, this class 
 * is an interface for showing dates in the Habit tracking app.
 * This class is used to show dates visually in the app, and can also return a String
 * in the SQL string representation of the date for processing. It can also 
 * return the date in a 'day ordering Integer' format.
 * </p>
 * <p>
 * It will not allow you to get a Date object
 * but can return other information about the date needed by the habit tracker.
 * </p>
 *
 */
public class HabitDateAdapter implements Comparable<HabitDateAdapter>{
	/**
	 * Holds a point in time; equality and ordering look only at the calendar day in the default
	 * time zone.
	 */
	protected Date d;
	
	public static final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	
	public HabitDateAdapter(){
		d = new Date(System.currentTimeMillis());
	}
	
	public HabitDateAdapter(long time){
		d = new Date(time);
	}
	
	/**
	 * Accepts a date in the string format yyyy-mm-dd
	 * @param sqlString
	 * @throws IllegalArgumentException if the argument was null.
	 * @throws IllegalArgumentException if there is an error parsing the system date.
	 */
	@SuppressWarnings("deprecation")
	public HabitDateAdapter(String sqlString){
		if(sqlString == null){
			throw new IllegalArgumentException("null sql date value supplied");
		}
		// Date.valueOf expects yyyy-[m]m-[d]d.
		d = Date.valueOf(sqlString);
		// will throw IllegalArgumentException if there is an error parsing the system date.
	}
	
	/**
	 * increments date by one day
	 */
	@SuppressWarnings("deprecation")
	public void incrementDay(){
		int currentDate = d.getDate();
		//TODO: Optimally, this should modify the day itself.
		d.setTime(d.getTime() + ((long)24 * 60 * 60 * 1000));
		// When switching to and from summer time, the 24 hours added by 
		// the code above may not be enough to reach the next day.
		if(d.getDate() == currentDate){
			// We didn't go forward enough!
			d.setTime(d.getTime() + ((long)12 * 60 * 60 * 1000));
		}
	}
	
	/**
	 * Decrements the date by one day, keeping the time of day.
	 */
	public void decrementDate() {
		long before = d.getTime();
		// 24*60*60*1000 = 86,400,000 fits in an int.
		d.setTime(before - (24*60*60*1000));
		// Across a change to or from summer time, 24 hours back may stop on the same day or
		// pass a day, so the clock change is taken out again.
		TimeZone zone = TimeZone.getDefault();
		d.setTime(d.getTime() + zone.getOffset(before) - zone.getOffset(d.getTime()));
	}
	
	/**
	 * 
	 * @return the time in ms since 1970
	 */
	public long time(){
		return d.getTime();
	}
	
	/**
	 * (Not for storage in db!)
	 * Returns a String displaying the date in format: *Day* *Date* *Month*.
	 * for example: 
	 * <ul>
	 * <li>Monday 23 June</li>
	 * <li>Thursday 21 June</li>
	 * <li>Sunday 5 June</li>
	 * </ul>
	 * 
	 * @return A String displaying the date in format: *Day* *Date* *Month*
	 */
	public String prettyPrintDate(){
		// SimpleDateFormat(String) uses the default locale, so day and month names follow the
		// device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM"); 
		return dateFormat.format(d);
	}
	
	public String getSqlString(){
		// java.sql.Date.toString gives yyyy-mm-dd in the default time zone.
		return d.toString();
	}
	
	public int getDayOrderingInt(){
		// getYear counts from 1900 and getMonth from 0, so 5 March 2012 gives 112*10000 + 2*100 +
		// 5 = 1120205. Month and day are both below 100, so the integer sorts like the date.
		return d.getYear()*10000 + d.getMonth()*100 + d.getDate();
	}
	
	@Override
	public boolean equals(Object other){
		if(other == null) {
			return false;
		}
		// Two instances on the same day but at different times are equal. other must be a
		// HabitDateAdapter or the cast throws.
		return ((HabitDateAdapter)other).getSqlString().equals(getSqlString());
	}

	@Override
	/**
	 * Compares based on the day ordering int. Dates that have a higher day
	 * ordering integer are greater than dates that have a lower value.
	 */
	public int compareTo(HabitDateAdapter other) {
		return getDayOrderingInt() < other.getDayOrderingInt() ? -1 // This date is earlier
				: (getDayOrderingInt() == other.getDayOrderingInt() ? 0 // other is the same date as this one
				: 1); // This date is later
	}
	
	/**
	 * Returns true if this date comes before other or is equals to it
	 * @param other
	 * @return
	 */
	public boolean isLessThanOrEqualTo(HabitDateAdapter other){
		return this.getDayOrderingInt() <= other.getDayOrderingInt();
	}
}
