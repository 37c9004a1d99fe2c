/*
 * Stores habits in a SQLite database with two tables, one for active habits and one for completed
 * habits, and offers create, update, delete, move and report operations over them. Callers build
 * it with a Context, call open() before any other method, and call close() when finished. open()
 * has the helper create or upgrade the schema and loads the saved sort order. Active rows hold a
 * current day streak, a best streak, success and failure counts and a streak-history string, which
 * reportSuccess and reportFailure read, recompute and write back. Completing a habit copies its
 * row into the completed table, and restarting moves it back with its counters zeroed.
 */
package uk.zalvero.habits;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONArray;

public 	class HabitsDb 
{ 
	/**
	 * Schema for the completed table. It has no best_streak or streaks columns, which is why
	 * COMPLETED_KEYS leaves them out.
	 */
	private static final String COMPLETED_DATABASE_CREATE =
        "create table completed_habits (_id integer primary key autoincrement, "
        + "name text not null, question text not null, days_so_far int not null, creation_date date not null, days_of_success int not null, days_of_failure int not null);";

	private static final String COMPLETED_DATABASE_TABLE = "completed_habits";
	
	/**
	 * Preference key read in open() to choose the starting sort order. Its values are the four
	 * ordering codes below.
	 */
	public static final String KEY_HABIT_ORDERING = "habit_ordering";	
	/**
	 * Ordering codes used by fetchAllHabits. STREAK sorts by days so far descending and REVERSE
	 * ascending; the two alphabetical codes sort by name ascending or descending.
	 */
	public static final int STREAK = 0;
	public static final int REVERSE = 1;
	public static final int ALPHABETICAL = 2;
	public static final int REVERSE_ALPHABETICAL = 3;

    public static final String KEY_NAME = "name";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_DAYS = "days_so_far";
    public static final String KEY_CREATION_DATE="creation_date";
    public static final String KEY_SUCCESS="days_of_success";
    public static final String KEY_FAILURE="days_of_failure";
    /**
     * Added by an ALTER statement rather than the create statement, like KEY_STREAKS.
     */
    public static final String KEY_BEST="best_streak";

	public static final String KEY_STREAKS="streaks";

	
    /**
     * Projection for active habits, including the two columns added by ALTER statements.
     */
    public static final String[] KEYS = new String[] {
    	KEY_ROWID,
    	KEY_NAME, 
    	KEY_QUESTION, 
    	KEY_DAYS, 
    	KEY_BEST,
    	KEY_CREATION_DATE, 
    	KEY_SUCCESS, 
    	KEY_FAILURE,
    	KEY_STREAKS
    	};
    
    public static final String[] COMPLETED_KEYS = new String[] {
    	KEY_ROWID,
    	KEY_NAME, 
    	KEY_QUESTION, 
    	KEY_DAYS, 
    	KEY_CREATION_DATE, 
    	KEY_SUCCESS, 
    	KEY_FAILURE};
    
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private static final String DATABASE_NAME = "habit_data";
    private static final String DATABASE_TABLE = "habits";
    /**
     * Raising this makes the helper run onUpgrade, which applies each step whose threshold the
     * stored version is below.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String DATABASE_CREATE =
        "create table habits (_id integer primary key autoincrement, "
        + "name text not null, question text not null, days_so_far int not null, creation_date date not null, days_of_success int not null,"
        + " days_of_failure int not null);";
    
    /**
     * Both added columns have no NOT NULL constraint or default, so the inserts in this class set
     * them explicitly.
     */
    private static final String ADD_LONGEST_STREAK_COL = "alter table habits add column best_streak integer";
    private static final String ADD_STREAKS_COL = "alter table habits add column streaks text";

    private final Context ctx;

    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // A fresh install runs the base create statements and then the same ALTERs the upgrade
            // path uses, so new and upgraded databases end with the same columns.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(COMPLETED_DATABASE_CREATE);
            db.execSQL(ADD_LONGEST_STREAK_COL);
            db.execSQL(ADD_STREAKS_COL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // The steps are separate ifs, not else-if, so they add up. A version-4 database runs
            // all three; oldVersion 5 skips the completed table and adds best_streak and streaks;
            // oldVersion 6 adds only streaks.
            if (oldVersion < 5)
            {
            	db.execSQL(COMPLETED_DATABASE_CREATE);
            }
            if (oldVersion < 6)
            {
            	db.execSQL(ADD_LONGEST_STREAK_COL);
            }
            if (oldVersion < 7)
            {
            	db.execSQL(ADD_STREAKS_COL);
            }
        }
    }    
    
    /**
     * Only keeps the context. db stays null until open() is called.
     */
    public HabitsDb(Context ctx) 
    {
        this.ctx = ctx;
    }
    
    /**
     * Current sort code. It stays STREAK until open() replaces it with the stored preference.
     */
    private int orderState = STREAK;
    
    //---opens the database---
    public HabitsDb open() throws SQLException 
    {
        dbHelper = new DatabaseHelper(ctx);
        // The helper's onCreate or onUpgrade runs here when the schema is missing or older than
        // DATABASE_VERSION.
        db = dbHelper.getWritableDatabase();
        
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Falls back to STREAK when the preference was never saved.
		orderState = prefs.getInt(KEY_HABIT_ORDERING, STREAK);
		
        return this;
    }
    
    
    
    //---closes the database---    
    public void close() 
    {
        // Closing the helper closes the database obtained in open(), so open() must run again
        // before further use.
        dbHelper.close();
    }

    
    //---insert a habit into the database---
    public long createHabit(String name, String question) 
    {
        // Starts a habit with all counters at zero, an empty streak history and today's date in
        // HabitDateAdapter's SQL form. insert returns the new row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_QUESTION, question);
        initialValues.put(KEY_DAYS, 0);
        initialValues.put(KEY_BEST, 0);
        
        HabitDateAdapter date = new HabitDateAdapter();
        
        initialValues.put(KEY_CREATION_DATE, date.getSqlString());
        initialValues.put(KEY_SUCCESS, 0);
        initialValues.put(KEY_FAILURE, 0);
        initialValues.put(KEY_STREAKS, "");
        
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public long createHabit(Habit habit) 
    {
        // Copies every field of the given Habit except rowId, so the database assigns a new id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, habit.name);
        initialValues.put(KEY_QUESTION, habit.question);
        initialValues.put(KEY_DAYS, habit.days);
        initialValues.put(KEY_BEST, habit.best);
        
        initialValues.put(KEY_CREATION_DATE, habit.getDate());
        initialValues.put(KEY_SUCCESS, habit.success);
        initialValues.put(KEY_FAILURE, habit.failure);
        initialValues.put(KEY_STREAKS, habit.streaks);
        
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    
    //---deletes a particular habit---
    public boolean deleteHabit(long rowId) 
    {
        // The row id is joined into the WHERE clause. The result is true only when at least one
        // row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    //---deletes a particular completed habit---
    public boolean deleteCompletedHabit(long rowId) 
    {
        return db.delete(COMPLETED_DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    
    public boolean deleteAllHabits()
    {
    	// Clears only the active table and leaves completed habits in place. It returns true in
    	// every case, since execSQL reports no row count.
    	db.execSQL("DELETE FROM " + DATABASE_TABLE);
    	return true;
    }
    
    
    //---complete a habit (i.e. move to completed)
    public boolean completeHabit(long rowId)
    {
    	// fetchHabit has already moved the cursor to the first row, and the getters below assume
    	// that row exists.
    	Cursor c = fetchHabit(rowId);
    	
    	String name = c.getString(c.getColumnIndexOrThrow(KEY_NAME));
    	String question = c.getString(c.getColumnIndexOrThrow(KEY_QUESTION));
    	String creationDate = c.getString(c.getColumnIndexOrThrow(KEY_CREATION_DATE));
    	int days = c.getInt(c.getColumnIndexOrThrow(KEY_DAYS));
    	int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
    	int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
    	c.close();
    	
    	// Best streak and streak history are not carried over, because the completed table has no
    	// columns for them.
    	ContentValues values = new ContentValues();
    	values.put(KEY_NAME, name);
    	values.put(KEY_QUESTION, question);
    	values.put(KEY_DAYS, days);
    	values.put(KEY_CREATION_DATE, creationDate);
    	values.put(KEY_SUCCESS, success);
    	values.put(KEY_FAILURE, fails);
    	
    	// The active row is deleted before the insert, so the return value reflects only whether
    	// the completed row was written.
    	deleteHabit(rowId);
    	
        return db.insert(COMPLETED_DATABASE_TABLE, null, values) > 0;
    }
    
    
    //---restart a completed habit (i.e. move to active)
    public boolean restartCompletedHabit(long rowId)
    {
    	// The completed row is deleted only after the insert into the active table succeeds, so a
    	// failed insert leaves it in place.
    	boolean result = false;
    	Cursor c = fetchCompletedHabit(rowId);
    	
    	// Only name and question carry over. All counts restart at zero and the creation date
    	// becomes today.
    	String name = c.getString(c.getColumnIndexOrThrow(KEY_NAME));
    	String question = c.getString(c.getColumnIndexOrThrow(KEY_QUESTION));
    	c.close();
    	
    	ContentValues values = new ContentValues();
    	values.put(KEY_NAME, name);
    	values.put(KEY_QUESTION, question);
    	values.put(KEY_DAYS, 0);
    	
    	HabitDateAdapter date = new HabitDateAdapter();
    	values.put(KEY_CREATION_DATE, date.getSqlString());
    	values.put(KEY_SUCCESS, 0);
    	values.put(KEY_FAILURE, 0);
    	values.put(KEY_STREAKS, "");
    	values.put(KEY_BEST, 0);
    	
    	if (db.insert(DATABASE_TABLE, null, values) > 0 )
    	{
    		result = true;
    		deleteCompletedHabit(rowId);
    	}
    	
    	return result;
    }
    
    
    
    //---restart a habit (from ground zero)
    public boolean restartHabit(long rowId)
    {
    	// Resets the row in place, keeping its id, name and question, and stamps today's date as
    	// the new creation date.
    	ContentValues values = new ContentValues();
    	values.put(KEY_DAYS, 0);
    	
    	HabitDateAdapter date = new HabitDateAdapter();
    	values.put(KEY_CREATION_DATE, date.getSqlString());
    	values.put(KEY_BEST, 0);
    	values.put(KEY_SUCCESS, 0);
    	values.put(KEY_FAILURE, 0);
    	values.put(KEY_STREAKS, "");
    	
    	return db.update(DATABASE_TABLE, values, KEY_ROWID + " = " + rowId, null) > 0;
    }
    
    
    
    
    //---sets display order of habits in cursor---
    public void setOrder(int ordering)
    {
    	// Changes only this instance's ordering and does not write the preference, so the next
    	// open() reloads the stored value.
    	this.orderState = ordering;
    }
    
    //---retrieves all the habits---
    public Cursor fetchAllHabits() 
    {
    	String sqlOrdering;
    	
    	// For example, orderState 3 gives "name DESC", so names sort from Z to A. 0 or any
    	// unrecognised code gives "days_so_far DESC", putting the longest current streak first.
    	switch(orderState)
    	{
    	case REVERSE: sqlOrdering = KEY_DAYS; break;
    	case ALPHABETICAL: sqlOrdering = KEY_NAME; break;
    	case REVERSE_ALPHABETICAL: sqlOrdering = KEY_NAME + " DESC"; break;
    	default: sqlOrdering = KEY_DAYS + " DESC"; break;
    	}
    	
    	return db.query(DATABASE_TABLE, KEYS, null, null, null, null, sqlOrdering);
    }
    
    
    public JSONArray fetchAllHabitsAsJSONArray()
    {
    	// Each active row becomes a Habit and then its toJSON output, in the current display
    	// order.
    	JSONArray jsonArray = new JSONArray();
    	
    	Cursor allHabits = this.fetchAllHabits();
    	
    	// Get column mappings
    	int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
    	int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
    	int dateCol = allHabits.getColumnIndexOrThrow(KEY_CREATION_DATE);
    	int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
    	int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
    	int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
    	int bestCol = allHabits.getColumnIndexOrThrow(KEY_BEST);
    	int streaksCol = allHabits.getColumnIndexOrThrow(KEY_STREAKS);
    	
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and
        // an empty array is returned.
        allHabits.moveToFirst();
        while (allHabits.isAfterLast() == false) 
        {
            Habit currentHabit = new Habit(
            		allHabits.getString(nameCol),
            		allHabits.getString(questionCol),
            		allHabits.getInt(daysCol),
            		allHabits.getInt(bestCol),
            		allHabits.getInt(successCol),
            		allHabits.getInt(failureCol),
            		allHabits.getString(streaksCol),
            		new HabitDateAdapter(allHabits.getString(dateCol)));
            jsonArray.put(currentHabit.toJSON());
            allHabits.moveToNext();
        }
        
        allHabits.close();
    	
    	return jsonArray;
    }
    
    
    public JSONArray fetchAllCompletedHabitsAsJSONArray()
    {
    	JSONArray jsonArray = new JSONArray();
    	
    	Cursor allHabits = this.fetchAllCompletedHabits();
    	
    	// Get column mappings
    	int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
    	int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
    	int dateCol = allHabits.getColumnIndexOrThrow(KEY_CREATION_DATE);
    	int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
    	int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
    	int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
    	
        allHabits.moveToFirst();
        while (allHabits.isAfterLast() == false) 
        {
            // Completed rows have no best streak or history column, so 0 and an empty string are
            // passed for them.
            Habit currentHabit = new Habit(
            		allHabits.getString(nameCol),
            		allHabits.getString(questionCol),
            		allHabits.getInt(daysCol),
            		0,
            		allHabits.getInt(successCol),
            		allHabits.getInt(failureCol),
            		"",
            		new HabitDateAdapter(allHabits.getString(dateCol)));
            jsonArray.put(currentHabit.toJSON());
            allHabits.moveToNext();
        }
        
        allHabits.close();
    	
    	return jsonArray;
    }
    
    
    
    public String fetchHumanReadableReport()
    {
       	Cursor allHabits = this.fetchAllHabits();
    	
       	// Per-habit blocks go into rs while the totals accumulate. The summary is formatted after
       	// the loop.
       	StringBuilder rs = new StringBuilder();
       	
    	// Get column mappings
    	int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
    	int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
    	int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
    	int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
    	int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
    	
    	int current = 0;
    	int overallTotal = 0;
    	int success = 0;
    	int failure = 0;
    	
        allHabits.moveToFirst();
        while (allHabits.isAfterLast() == false) 
        {
        	current++;
        	
        	int successes = allHabits.getInt(successCol);
        	int fails = allHabits.getInt(failureCol);
        	// For example, 12 successes and 3 failures print "12/15 days overall".
        	int totals = successes + fails;
        	int habitDays = allHabits.getInt(daysCol);
        	
        	String habitName = allHabits.getString(nameCol);
        	String question = allHabits.getString(questionCol);
        	
        	
        	rs.append(String.format("%d. %s\n\n%s\n\n%d day streak\n\n%d/%d days overall\n\n", 
        			current, 
        			habitName, 
        			question,
        			habitDays, 
        			successes, 
        			totals));
        	
        	// overallTotal adds up current streaks across habits, so streaks of 4 and 10 report 14
        	// as the all-habits streak.
        	overallTotal += habitDays;
        	failure += fails;
        	success += successes;
        	
        	allHabits.moveToNext();
        }
        
    	String summary = String.format("Summary\n\n%d active habits\n%d all habits streak\n%d successes\n%d failures\n\n", current,
    			overallTotal, success, failure);
    	
    	allHabits.close();
    	
        // The summary is placed first even though it is built last, because its counts need the
        // whole pass.
        return summary + rs.toString();
    }
    
    
    public String fetchShortHumanReadableReport()
    {
       	// Computes the same totals as fetchHumanReadableReport, but with a different header line
       	// and no per-habit blocks.
       	Cursor allHabits = this.fetchAllHabits();
    	
    	// Get column mappings
    	int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
    	int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
    	int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
    	
    	int current = 0;
    	int overallTotal = 0;
    	int success = 0;
    	int failure = 0;
    	
    	allHabits.moveToFirst();
    	
    	while (allHabits.isAfterLast() == false)
    	{
    		current++;
    		int successes = allHabits.getInt(successCol);
    		int fails = allHabits.getInt(failureCol);
    		int habitDays = allHabits.getInt(daysCol);
    		
    		overallTotal += habitDays;
    		failure += fails;
    		success += successes;	
    		
    		allHabits.moveToNext();
    	}
    	
    	String summary = String.format("#HabitStreak status\n%d active habits\n%d all habits streak\n%d successes\n%d failures\n\n", 
    			current,
    			overallTotal, success, failure);
    	
    	
    	allHabits.close();
    	
    	return summary;
    }
    

    public Cursor fetchAllCompletedHabits()
    {
    	// No ordering is passed, so the row order is whatever SQLite returns.
    	return db.query(COMPLETED_DATABASE_TABLE, COMPLETED_KEYS, null, null, null, null, null);
    }
    
    
    //---retrieves a particular habit---
    public Cursor fetchHabit(long rowId) throws SQLException 
    {
        // Distinct query filtered by row id. The cursor is moved to its first row so callers can
        // read columns directly, and callers are responsible for closing it.
        Cursor c =
                db.query(true, DATABASE_TABLE, KEYS, 
                		KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    
    public Cursor fetchCompletedHabit(long rowId)
    {
    	Cursor c =
                db.query(true, COMPLETED_DATABASE_TABLE, COMPLETED_KEYS, 
                		KEY_ROWID + " = " + rowId, null,
                        null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    

    
    public Habit fetchHabitObject(long rowId) 
    {
        // Reads every active column into a Habit and closes the cursor before returning.
        Cursor c = fetchHabit(rowId);
        
        Habit habit = new Habit(
        		c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
        		c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
        		c.getInt(c.getColumnIndexOrThrow(KEY_DAYS)),
        		c.getInt(c.getColumnIndexOrThrow(KEY_BEST)),
        		c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
        		c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
        		c.getString(c.getColumnIndexOrThrow(KEY_STREAKS)),
        		new HabitDateAdapter(c.getString(c.getColumnIndexOrThrow(KEY_CREATION_DATE)))
        		);
        
        c.close();

        return habit;
    }

    
    //---updates a habit's name and question---
    public boolean updateHabitDetails(long rowId, String name, String question) 
    {
        // Changes only name and question and leaves counters and dates alone.
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_QUESTION, question);
        return db.update(DATABASE_TABLE, args, 
                KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    
    public boolean updateHabit(Habit habit) 
    {
        ContentValues args = new ContentValues();
        // _id is written with the same value used in the WHERE clause, so the row keeps its id
        // while every other column is overwritten.
        args.put(KEY_ROWID, habit.rowId);
        args.put(KEY_NAME, habit.name);
        args.put(KEY_QUESTION, habit.question);
        args.put(KEY_DAYS, habit.days);
        args.put(KEY_BEST, habit.best);
        args.put(KEY_CREATION_DATE, habit.getDate());
        args.put(KEY_SUCCESS, habit.success);
        args.put(KEY_FAILURE, habit.failure);
        args.put(KEY_STREAKS, habit.streaks);
        
        return db.update(DATABASE_TABLE, args, 
                KEY_ROWID + "=" + habit.rowId, null) > 0;
    }
    
    //---report success for a habit---
    public boolean reportSuccess(long habitId)
    {
    	Cursor c = this.fetchHabit(habitId);
    	
    	int dayCol = c.getColumnIndexOrThrow(KEY_DAYS);
    	int success = c.getColumnIndexOrThrow(KEY_SUCCESS);
    	int name = c.getColumnIndexOrThrow(KEY_NAME);
    	
    	int habitDays = c.getInt(dayCol);
    	int successes = c.getInt(success);
    	String habitName = c.getString(name);
    	
    	// For example, streak 6, best 6 and 20 successes become streak 7, best 7 and 21 successes,
    	// and the one-week toast is shown.
    	habitDays++;
    	successes++;
    	
    	int bestSoFar = c.getInt(c.getColumnIndexOrThrow(KEY_BEST));
    	c.close();
    	
    	ContentValues args = new ContentValues();
    	
    	// best_streak is written only when the new streak is higher, so an equal or lower streak
    	// leaves it unchanged.
    	if (habitDays > bestSoFar)
    	{
    		args.put(KEY_BEST, habitDays);
    	}
    	
        args.put(KEY_DAYS, habitDays);
        args.put(KEY_SUCCESS, successes);
        
        // The toast is shown before the update runs, so it appears even if the update matches no
        // row.
        this.congratulations(habitDays, habitName);

        return db.update(DATABASE_TABLE, args, 
                KEY_ROWID + "=" + habitId, null) > 0;
    }
    
    //---report failure for a habit---
    public boolean reportFailure(long habitId)
    {
    	
    	Cursor c = this.fetchHabit(habitId);
    	
    	int dayCol = c.getColumnIndexOrThrow(KEY_DAYS);
    	
    	int habitDays = c.getInt(dayCol);
    	
    	int bestSoFar = c.getInt(c.getColumnIndex(KEY_BEST));
    	
    	int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
    	
    	String streaksString = c.getString(c.getColumnIndexOrThrow(KEY_STREAKS));
    	c.close();

    	ContentValues args = new ContentValues();
    	
        // The streak that is ending is added to the history string before days are reset, so
        // addStreakToStreaksString receives the old length.
        args.put(KEY_STREAKS, Habit.addStreakToStreaksString(habitDays, streaksString));
    	
    	// For example, streak 9 with best 5 stores best 9, then days drop to 0 and failures rise
    	// by one.
    	if (habitDays > bestSoFar)
        {
    		bestSoFar = habitDays;
    		args.put(KEY_BEST, bestSoFar);
        }
    	
    	
    	habitDays = 0;
    	fails++;
    	
        args.put(KEY_DAYS, habitDays);
        args.put(KEY_FAILURE, fails);
        
        return db.update(DATABASE_TABLE, args, 
                KEY_ROWID + "=" + habitId, null) > 0;
    }
    
    
    
    
    public boolean resetAll()
    {
    	
    	// Zeroes counters and history for every active habit while keeping names, questions and
    	// creation dates. It returns false when the table is empty.
    	ContentValues args = new ContentValues();
    	
        args.put(KEY_DAYS, 0);
        args.put(KEY_BEST, 0);
        args.put(KEY_FAILURE, 0);
        args.put(KEY_SUCCESS, 0);
        args.put(KEY_STREAKS, "");
        
        
        return db.update(DATABASE_TABLE, args, 
                null, null) > 0;
    }
    
    
    //---congratulate user on reaching a success streak of 7, 28 or 100 days---
    private void congratulations(int days, String habitName)
    {
    	// Fires only on the exact counts 7, 28 and 100, so each message appears on the success
    	// that reaches that day.
    	if (days == 7)
    	{
    		Toast.makeText(ctx, "Nice! One week of habit: " + habitName, Toast.LENGTH_LONG).show();
    	}
    	else if (days == 28)
    	{
    		Toast.makeText(ctx, "Great! One month of habit: " + habitName, Toast.LENGTH_LONG).show();
    	}
    	else if (days == 100)
    	{
    		Toast.makeText(ctx, "Excellent! One hundred days in a row of habit: " + habitName, Toast.LENGTH_LONG).show();
    	}
    	
    	
    }
    

}
