/*
 * Shows the user's habits from HabitsDb in a list and sends each action to its own screen through
 * startActivityForResult. Those screens handle adding, reporting progress, editing, cheat, share,
 * reminders, help, tips and the main menu. The last day progress was recorded is kept under
 * LAST_RECORDED in the default SharedPreferences. isUpToDate compares it with today to decide
 * whether ReportProgress opens on its own and whether a new habit may be added. onStart performs
 * the automatic check. onActivityResult handles each returning screen and then reloads the list
 * with the stored ordering. cancelFlag and haveRunFlag stop the automatic prompt from reappearing
 * after the user cancels it or after the activity is recreated.
 */
package uk.zalvero.habits;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class HabitList extends ListActivity {
   public static final int ACTIVITY_EDIT = 3;
   
   public static final int MENU_ADD_HABIT = Menu.FIRST;
   public static final int MENU_DELETE = Menu.FIRST;
   /**
    * The six ids added in onCreateContextMenu (share, delete, edit, cheat, restart, complete) have
    * distinct values, so onContextItemSelected can dispatch on them; the other constants here
    * reuse some of those values.
    */
   public static final int MENU_RECORD_PROGRESS = Menu.FIRST + 1;
   public static final int MENU_EDIT = Menu.FIRST + 1;
   public static final int MENU_SETTINGS = Menu.FIRST + 2;
   public static final int MENU_CHEAT = Menu.FIRST + 2;
   public static final int MENU_RESTART = Menu.FIRST + 5;
   public static final int MENU_COMPLETE = Menu.FIRST + 3;
   public static final int MENU_SHARE = Menu.FIRST + 4;
   public static final int VIEW_ACTIVITY = 9;

   public static final String OFFER_REVIEW = "new_offer_review";
   public static final String RUN_COUNT = "new_run_count";

   public static final int REQUEST_TIP = 11;
   public static final int REQUEST_ADD_HABIT = 1;
   public static final int REQUEST_UPDATE = 2;
   public static final int REQUEST_REVIEW = 10;
   public static final int REQUEST_UPGRADE = 12;
   /**
    * Set when the user backs out of ReportProgress so that onStart does not reopen it at once;
    * onNewIntent clears it.
    */
   private boolean cancelFlag = false;

   public static final String LAST_RECORDED = "last_recorded";
   
   public static final int FIRST_RUN_SCREEN = 4;
   public static final String SMALL_TEXT = "small_text_size";
   public static final String FIRST_RUN = "new_first_run";
   private HabitsDb mDbHelper;

   private Cursor habitsCursor;

   /**
    * Loaded from the FIRST_RUN preference in onCreate and cleared in memory when the FirstRun
    * screen returns, so it is not shown again in this instance.
    */
   private boolean firstRunFlag;

   public static final String PREF_DAY_COUNT = "day_count";
   public static final String PREF_DAY_COUNT_ACTIVE = "day_count_active";

   private ImageButton helpButton;

   private ImageButton addHabitButton;
   private ImageButton recordProgressButton;
   private ImageButton setReminderButton;
   private ImageButton seeCompletedButton;

   /**
    * Restored from the saved state, where onSaveInstanceState always stores true, so a recreated
    * activity skips the automatic progress check and the first-run screen.
    */
   private boolean haveRunFlag = false;
   public static final String HAVE_RUN = "new_have_already_run_app";

	public static final int CHEAT_ACTIVITY = 6;

	public static final int ALARM_SCHEDULER = 5;

	public static final int COMPLETED_ACTIVITY = 7;

	public static final int OPEN_MENU = 8;

	public static final int MENU_COMPLETE_ACTIVITY = 4;

   private SharedPreferences prefs;
   /**
    * One editor is shared by every preference write in this class, and each write commits straight
    * away.
    */
   private SharedPreferences.Editor prefEd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();

        setContentView(R.layout.habits_list_layout);
        
        getActionBar().setCustomView(R.layout.ab_layout);
        getActionBar().setDisplayShowCustomEnabled(true);
        
        // The Day/Tip button sits in the custom action bar view, so it is looked up there and not
        // with findViewById on the content.
        Button day = (Button) getActionBar().getCustomView().findViewById(R.id.day_button);
        
        if (day != null) {
	        day.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), TipActivity.class);
					startActivityForResult(i, REQUEST_TIP);
				}
	        });
        }
        
        addHabitButton = (ImageButton) findViewById(R.id.hl_add_habit);
        addHabitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addHabit();
			}
        });
        
        recordProgressButton = (ImageButton) findViewById(R.id.hl_report);
        recordProgressButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		recordProgressWithMessage();
			}
        });

        setReminderButton = (ImageButton) findViewById(R.id.hl_set_reminder);
        setReminderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SchedulerActivity.class);
				startActivityForResult(i, ALARM_SCHEDULER);
			}
        });
        
        helpButton = (ImageButton) findViewById(R.id.hl_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Help.class);
				i.putExtra("help_url", "file:///android_asset/help.html");
				startActivityForResult(i, REQUEST_ADD_HABIT);
			}
        });
        
        seeCompletedButton = (ImageButton) findViewById(R.id.hl_see_completed);
        seeCompletedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenu();
			}
        });
        
        // The database has to be open before fillData queries it and before the isEmpty checks
        // read habitsCursor.
        mDbHelper = new HabitsDb(this);
        mDbHelper.open();
        fillData();
        registerForContextMenu(getListView());
        updateRunCount();
        this.firstRunFlag = prefs.getBoolean(FIRST_RUN, true);
        
        if (savedInstanceState != null) {
	        this.haveRunFlag = savedInstanceState.getBoolean(HAVE_RUN, false);
        }
    }

	/**
	 * Counts one run on each onCreate. For example, a stored count of 199 becomes 200, and 200 %
	 * 200 == 0 opens the review prompt unless OFFER_REVIEW has been set to false.
	 */
	private void updateRunCount() {
		boolean shouldReview = prefs.getBoolean(OFFER_REVIEW, true);
		int runCount = prefs.getInt(RUN_COUNT, 0);
        runCount++;
        prefEd.putInt(RUN_COUNT, runCount).commit();
        if ((runCount % 200 == 0) && shouldReview) {
        	promptForReview();
        }
	}

	private void promptForReview() {
    	Intent i = new Intent(getApplicationContext(), ReviewActivity.class);
    	startActivityForResult(i, REQUEST_REVIEW);
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	// A new intent ends the cancelled state, so the next onStart may prompt for progress
    	// again.
    	if (cancelFlag) {
    		cancelFlag = false;
    	}
    	super.onNewIntent(intent);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Runs only on a fresh start, not after recreation. It asks for progress when habits exist
    	// and the last record is behind, then shows the first-run screen if that has not been
    	// dismissed yet.
    	if (!haveRunFlag) {
	        if (!cancelFlag) {
		        recordProgressIfNotUpToDate();
	        }
	        
	       if (firstRunFlag) {
		       Intent i = new Intent(this, FirstRun.class);
		       startActivityForResult(i, FIRST_RUN_SCREEN);
	       }
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Called on every resume, so the label picks up day-count changes made on screens that
        // have just closed.
        updateDayButtonText();
    }
    
    private void updateDayButtonText() {
        Button day = (Button) getActionBar().getCustomView().findViewById(R.id.day_button);
        
        if (day != null) {
        	// With the day count on (the default) and no stored count, the label reads "Day 1";
        	// with it off, the button reads "Tip".
        	if (prefs.getBoolean(PREF_DAY_COUNT_ACTIVE, true)) {
        		int i = prefs.getInt(PREF_DAY_COUNT, 1);
        		day.setText("Day " + i);
        	} else {
        		day.setText("Tip");
        	}
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean(HAVE_RUN, true);
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database connection that onCreate opened.
        mDbHelper.close();
    }

    private void fillData() {
        // The cursor of an earlier fill is replaced below, so it is closed first
        if (habitsCursor != null) {
            stopManagingCursor(habitsCursor);
            habitsCursor.close();
        }
        // Get all of the rows from the database and create the item list
        habitsCursor = mDbHelper.fetchAllHabits();
        // startManagingCursor ties the cursor to the activity lifecycle, so the requery calls
        // after delete and complete refresh what the adapter shows.
        startManagingCursor(habitsCursor);

        // Now create a cursor adapter and set it to display using our row
        HabitCursorAdaptor habitsCAdaptor = 
        		new HabitCursorAdaptor(this, habitsCursor);
        
        setListAdapter(habitsCAdaptor);
    }
    
    private void refreshData() {
        // Apply the chosen ordering and reload the list
        mDbHelper.setOrder(prefs.getInt("habit_ordering", HabitsDb.STREAK));
        fillData();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Copied into a final local so the dialog listeners below can still use the row id after
        // this method returns.
        final long id = info.id;
        boolean result = true;
        switch(item.getItemId()) {
            case MENU_DELETE: {
                new AlertDialog.Builder(this)
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setTitle("Confirm Delete")
                   .setMessage("Are you sure you wish to delete this habit?")
                   .setPositiveButton("Yes", 
                		   new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                mDbHelper.deleteHabit(id);
				                habitsCursor.requery();
				                // When the last habit is deleted, LAST_RECORDED is moved to
				                // yesterday. The empty list then counts as up to date, and
				                // isReadyForNewTask lets a new habit be added.
				                if (habitsCursor.getCount() == 0) {
				                    setLastRecordedToYesterday();
				                }
				            }
                	   }
                   )
                   .setNegativeButton("No", null)
                   .show();
                break;
            }
            case MENU_EDIT: {
            	// Name, question and streak length are read from the row and the cursor is closed
            	// before EditHabit is started with them as extras.
            	Cursor selectedHabitCursor = mDbHelper.fetchHabit(info.id);
            	String name = selectedHabitCursor.getString(selectedHabitCursor.getColumnIndexOrThrow("name"));
            	String question = selectedHabitCursor.getString(selectedHabitCursor.getColumnIndexOrThrow("question"));
            	int days = selectedHabitCursor.getInt(selectedHabitCursor.getColumnIndexOrThrow("days_so_far"));
            	selectedHabitCursor.close();
            	
                Intent i = new Intent(this, EditHabit.class);
                i.putExtra("_id", info.id);
                i.putExtra("name", name);
                i.putExtra("question", question);
                i.putExtra("days_so_far", days);
                i.setAction(Intent.ACTION_EDIT);
                startActivityForResult(i, ACTIVITY_EDIT);
                break;
            }
            case MENU_CHEAT: {
            	// Same as the edit case but without the question, and the result comes back under
            	// CHEAT_ACTIVITY.
            	Cursor cSelectedHabitCursor = mDbHelper.fetchHabit(info.id);
            	String cName = cSelectedHabitCursor.getString(cSelectedHabitCursor.getColumnIndexOrThrow("name"));
            	int cDays = cSelectedHabitCursor.getInt(cSelectedHabitCursor.getColumnIndexOrThrow("days_so_far"));
            	cSelectedHabitCursor.close();
            	
                Intent cI = new Intent(this, CheatActivity.class);
                cI.putExtra("_id", info.id);
                cI.putExtra("name", cName);
                cI.putExtra("days_so_far", cDays);
                cI.setAction(Intent.ACTION_EDIT);
                startActivityForResult(cI, CHEAT_ACTIVITY);
                break;
            }
            case MENU_COMPLETE: {
                new AlertDialog.Builder(this)
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setTitle("Mark as complete")
                   .setMessage("Are you sure you wish to mark this habit as complete? " +
                   		"This will remove it from the list of Habits and transfer it to the " +
                   		"\"Completed Habits\" list. You can always add a new habit with the " +
                   		"same question later, but you will not be able to continue your " +
                   		"existing streak.")
                   .setPositiveButton("Yes", 
                		   new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog, int which) {
				                mDbHelper.completeHabit(id);
				                Toast.makeText(getApplicationContext(),
				                		"Added habit to completed habits list. View list via main menu.",
				                		Toast.LENGTH_SHORT).show();
				                // The row leaves the active list, so the managed cursor is
				                // requeried to drop it from view.
				                habitsCursor.requery();
				            }
                	   }
                   )
                   .setNegativeButton("No", null)
                   .show();
                break;
            }
            case MENU_RESTART: {
            	Intent ugIntent = new Intent(getApplicationContext(), PromptUpgradeActivity.class);
            	ugIntent.putExtra("upgrade_message", "Habits can be restarted individually in Habit Streak Pro.");
            	startActivityForResult(ugIntent, REQUEST_UPGRADE);
            	break;
            }
	        case MENU_SHARE: {
            	Cursor sCursor = mDbHelper.fetchHabit(info.id);
            	String question = sCursor.getString(sCursor.getColumnIndexOrThrow("question"));
            	int days = sCursor.getInt(sCursor.getColumnIndexOrThrow("days_so_far"));
            	question = question + " For " + days + " days in a row I've done this. #HabitStreak";
            	sCursor.close();
	        	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        	sendIntent.putExtra(Intent.EXTRA_TEXT, question);
	        	sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Habit Streak Progress");
	        	sendIntent.setType("text/plain");
	        	startActivity(Intent.createChooser(sendIntent,"Habit Streak Progress"));
	        	break;
	        }
            default: {
                result = super.onContextItemSelected(item);
                break;
            }
        }
        return result;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The third argument sets the display order: share, delete, edit, cheat, restart, then
        // mark as complete.
        menu.add(0, MENU_SHARE, 0, R.string.menu_share);
        menu.add(0, MENU_DELETE, 1, R.string.menu_delete);
        menu.add(0, MENU_EDIT, 2, R.string.menu_edit);
        menu.add(0, MENU_CHEAT, 3, R.string.menu_cheat);
        menu.add(0, MENU_RESTART, 4, R.string.menu_restart);
        menu.add(0, MENU_COMPLETE, 5, R.string.menu_mark_as_complete);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a progress report succeeds, the check runs again, and ReportProgress opens once
        // more if the record is still behind. A cancel sets cancelFlag instead, so onStart does
        // not reopen it.
        if (requestCode == REQUEST_UPDATE) {
        	if (resultCode == RESULT_OK) {
        		recordProgressIfNotUpToDate();
        	}
        	if (resultCode == RESULT_CANCELED) {
        		cancelFlag = true;
        	}
        } else if (requestCode == ACTIVITY_EDIT) {
        	
        } else if (requestCode == FIRST_RUN_SCREEN) {
        	firstRunFlag = false;
        } else if (requestCode == ALARM_SCHEDULER && resultCode == RESULT_OK) {
        	Toast.makeText(this, "Habit reminder time updated.", 
                    Toast.LENGTH_SHORT).show();
        }
        // Every returning screen, whatever its request code or result, causes a reload with the
        // current ordering preference.
        refreshData();
    }

    protected void addHabit() {
    	// Counts the rows the adapter shows, so with five habits already listed the upgrade prompt
    	// opens instead of EditHabit.
    	if (getListAdapter().getCount() < 5) {
	        // New habits are refused while progress is behind, unless the list is empty.
	        if (isReadyForNewTask()) {
	            Intent i = new Intent(this, EditHabit.class);
	            i.setAction(Intent.ACTION_INSERT);
	            startActivityForResult(i, REQUEST_ADD_HABIT);
	        } else {
	            Toast.makeText(this, "You must record progress before you can add a new task.", 
	                    Toast.LENGTH_LONG).show();
	        }
    	} else {
        	Intent ugIntent = new Intent(getApplicationContext(), PromptUpgradeActivity.class);
        	ugIntent.putExtra("upgrade_message", 
        			"You can only have 5" +
        			" simultaneous Habits in Habit Streak Plan. When you are " +
        					"starting out it is important not to add too many habits; " +
        					"you should have a small number which you add to over time " +
        					"as you are able to sustain streaks. Habit Streak Pro has " +
        					"no restrictions on the number of habits." );
        	startActivityForResult(ugIntent, REQUEST_UPGRADE);
    	}
    }
    
    private void setLastRecordedToYesterday() {
        HabitDateAdapter today = new HabitDateAdapter();
        today.decrementDate();
        prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
    }

    /**
     * Has a side effect: when LAST_RECORDED is unset, it is written as yesterday and the result is
     * true. Otherwise today is compared with the stored date advanced by incrementDay, so a record
     * made yesterday still counts as current today, and one from two days back does not.
     */
    protected boolean isUpToDate() {
        HabitDateAdapter today = new HabitDateAdapter();
        boolean result = false;
    	if (prefs.getString(LAST_RECORDED, null) == null) {
            today.decrementDate();
            prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
            result = true;
        } else {
            HabitDateAdapter lastRecordedDate = new HabitDateAdapter(prefs.getString(LAST_RECORDED, null));
            lastRecordedDate.incrementDay();
            result = today.isLessThanOrEqualTo(lastRecordedDate);
        }
        return result;
    }

    /**
     * Writes yesterday's date to LAST_RECORDED, the same write setLastRecordedToYesterday makes.
     */
    protected void setLastUpdatedToYesterday() {
        HabitDateAdapter today = new HabitDateAdapter();
        today.decrementDate();
        prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
    }

    protected boolean isEmpty() {
        // Reads the count from habitsCursor, so it depends on fillData having run.
        return (habitsCursor.getCount() == 0);
    }

    protected boolean isNotUpToDate() {
        return ! isUpToDate();
    }

    protected boolean isNonEmpty() {
        return ! isEmpty();
    }

    /**
     * Only a non-empty list that is behind needs a report; isNotUpToDate is not reached for an
     * empty list because of short-circuit evaluation.
     */
    protected boolean shouldBeUpdated() {
        return isNonEmpty() && isNotUpToDate();
    }

    protected boolean isReadyForNewTask() {
        return (isUpToDate() || isEmpty());
    }

    /**
     * Returns true only when ReportProgress was started. Otherwise LAST_RECORDED is moved to
     * yesterday, which keeps an empty or current list in step with the calendar.
     */
    protected boolean recordProgressIfNotUpToDate() {
        boolean result = false;
        if (shouldBeUpdated()) {
            result = recordProgress();
        } else {
            setLastUpdatedToYesterday();
        }
        return result;
    }

    protected void recordProgressWithMessage() {
        if (isEmpty()) {
            Toast.makeText(this, "No habits added yet", 
                    Toast.LENGTH_LONG).show();
        } else if ((habitsCursor.getCount() == 1) && isUpToDate()) {
            Toast.makeText(this, "Habit is already up to date. If you add more " +
                    "habits you can record progress as you go along.", 
                    Toast.LENGTH_LONG).show();
        } else {
            recordProgressWithManualIntentFlag();
        }
    }
    
    private boolean recordProgress() {
        Intent i = new Intent(this, ReportProgress.class);
        startActivityForResult(i, REQUEST_UPDATE);
        return true;
    }

    /**
     * Unlike recordProgress, adds the record_manual extra so ReportProgress can tell a button
     * press from the automatic prompt.
     */
    protected boolean recordProgressWithManualIntentFlag() {
        Intent i = new Intent(this, ReportProgress.class);
        i.putExtra("record_manual", true);
        startActivityForResult(i, REQUEST_UPDATE);
        return true;
    }

	private void openMenu() {
		Intent i = new Intent(getApplicationContext(), MainMenuActivity.class);
        startActivityForResult(i, OPEN_MENU);
        // Replaces the default transition with the menu's own enter and exit animations.
        overridePendingTransition(R.anim.menu_enter, 
	            R.anim.activity_exit);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch(keyCode) {
        // The hardware menu key opens MainMenuActivity instead of an options menu, and returning
        // true marks the key as handled.
        case KeyEvent.KEYCODE_MENU:
        	openMenu();
        	break;
        default:
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
 
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		viewHabit(id);
	}
	
	/**
	 * The row id from the list adapter is passed as "_id" so the view screen can load that habit.
	 */
	private void viewHabit(long id) {
		Intent j = new Intent(this, ViewHabitActivity.class);
		j.putExtra("_id", id);
		startActivityForResult(j, VIEW_ACTIVITY);
    }
}
