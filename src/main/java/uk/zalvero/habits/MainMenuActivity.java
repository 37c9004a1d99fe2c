/*
 * Shows a list-based menu whose rows are built once in buildMenu, each a MenuItem pairing a title,
 * description and icon with an Actionable callback. MainMenuAdapter renders the list. A row tap
 * looks up the MenuItem by its id, which the adapter sets to the row position, and runs its
 * action. Actions start other screens, open share choosers or store links, or flip the day-count
 * preference and close the menu. The preferences must be loaded before buildMenu runs, because the
 * day-count row it adds depends on their current value.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class MainMenuActivity extends Activity {

	/**
	 * Rows in display order; each entry's list index is the position, and so the id, that the
	 * adapter reports for its row.
	 */
	ArrayList<MenuItem> menuItems; 
	MainMenuAdapter menuListAdapter;

	private SharedPreferences prefs;
	/**
	 * Single editor shared by the day-count actions, each of which commits its own change straight
	 * away.
	 */
	private SharedPreferences.Editor prefEd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    this.prefEd = prefs.edit();
	    
	    buildMenu();
	    
	    setContentView(R.layout.main_menu_layout);

		// menu list view
		ListView menuListView = (ListView)findViewById(R.id.menu_list_view);
		// menuListAdapter is only assigned at the end of buildMenu, so that call has to come
		// before this line or no adapter would be set.
		menuListView.setAdapter(menuListAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast to int works because MainMenuAdapter.getItemId returns the position;
				// for example, a tap on the third row gives id 2 and runs the Stop or Start Day
				// Count action.
				MainMenuActivity.this.menuItems.get((int) id).runAction();
			}
		});

	}

	private void buildMenu() {
		
		// add menu items to array list in order of appearance
		menuItems = new ArrayList<MenuItem>();
		
		menuItems.add(
			new MenuItem("Help", "How to use Habit Streak", R.drawable.help,
							new Actionable() {
								public void selectMenuItem() {
									// The Help screen receives the page to show through the
									// help_url extra, here a page bundled in the app's assets.
									Intent i = new Intent(getApplicationContext(), Help.class);
						 			i.putExtra("help_url", "file:///android_asset/help.html");
						 			MainMenuActivity.this.startActivityForResult(i, 1);
								}
							}
		));
	
		menuItems.add(
			new MenuItem("Completed Habits", "View your completed habits", R.drawable.completed,
                            new Actionable() {
                                public void selectMenuItem() {
                                    Intent i = new Intent(getApplicationContext(), CompletedHabitList.class);
                                    MainMenuActivity.this.startActivityForResult(i, 1);
                                }
                            }

		));
		// With no stored value the day count counts as active, so a fresh install shows Stop Day
		// Count. The label only reflects the state at the time the menu is built, and both
		// day-count actions finish the activity right after committing.
		if (prefs.getBoolean("day_count_active", true) == true) {
			menuItems.add(
					new MenuItem("Stop Day Count", "Deactivate the day count",
							R.drawable.menu_reset_all,
							new Actionable() {
								@Override
								public void selectMenuItem() {
									prefEd.putBoolean("day_count_active", false).commit();
									finish();
								}
					}
			));
		} else {
			menuItems.add(
					new MenuItem("Start Day Count", "Start counting days of Habit Streak use",
							R.drawable.menu_reset_all,
							new Actionable() {
                                public void selectMenuItem() {
                                    // Starting the count again also resets day_count to 1, in the
                                    // same commit as the flag.
                                    prefEd.putBoolean("day_count_active", true)
                                            .putInt("day_count", 1).commit();
									finish();
                                }
		                    }
            ));
		}
		
		menuItems.add(
			new MenuItem("Share Progress", "Let others know how you are doing", R.drawable.share,
                                        new Actionable() {
                                            public void selectMenuItem() {
                                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                String message = "";
                                                HabitsDb db = new HabitsDb(getApplicationContext());
                                                // If opening the database or building the report
                                                // throws, the error is logged and the share still
                                                // goes ahead with an empty message; close runs in
                                                // either case.
                                                try {
                                                    db.open();
                                                    message = db.fetchHumanReadableReport();
                                                } catch (Exception e) {
                                                    Log.e("share progress", e.toString());
                                                } finally {
                                                    db.close();
                                                }
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Habit Streak Status");
                                                sendIntent.putExtra(Intent.EXTRA_TITLE, "Habit Streak Status");
                                                sendIntent.setType("text/plain");
                                                // Wrapping the intent in a chooser makes the system
                                                // offer the list of target apps each time.
                                                startActivity(Intent.createChooser(sendIntent, "Share Progress"));
                                            }
                            }
		));

		// Recommend Habit Streak
		menuItems.add(
				new MenuItem("Recommend Habit Streak", "Share app via Email, Twitter...", R.drawable.share,
						new Actionable() {
							public void selectMenuItem() {
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								// Fixed text with a store link; unlike Share Progress, nothing is
								// read from the database.
								String message = "Android application Habit Streak. \n" +
										" You can get it from Google Play, see\n\n" +
										"https://market.android.com/details?id=uk.zalvero.habits\n\n" +
										"for details\n\n Or just search for \"Habit Streak\".";
								sendIntent.putExtra(Intent.EXTRA_TEXT, message);
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Application: Habit Streak");
								sendIntent.setType("text/plain");
								startActivity(Intent.createChooser(sendIntent, "Share Habit Streak"));
							}
						}
		));

		// menu item for settings
		menuItems.add(
				new MenuItem("Settings", "Configure Habit Streak", R.drawable.clock_white,
						new Actionable() {
							public void selectMenuItem() {
								Intent i = new Intent(getApplicationContext(), SettingsMenuActivity.class);
								MainMenuActivity.this.startActivityForResult(i, 1);
								
								// Called immediately after starting the activity, so these
								// animations are used for the transition into the settings screen.
								MainMenuActivity.this.overridePendingTransition(R.anim.menu_enter,
										R.anim.activity_exit);
							}
						}
		));

		menuItems.add(new MenuItem("Upgrade to Habit Streak Pro", "For additional options and features",
									R.drawable.zalvero,
									new Actionable() {
										public void selectMenuItem() {
											Intent ugIntent = new Intent(getApplicationContext(), PromptUpgradeActivity.class);
											MainMenuActivity.this.startActivityForResult(ugIntent, 0);
										}
									  }
		));

		menuItems.add(new MenuItem("Task:Life", "For less than daily tasks",
				R.drawable.zalvero,
				new Actionable() {
					public void selectMenuItem() {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse("market://details?id=uk.zalvero.tasklife"));
						openStoreLink(goToMarket);					}
				}
		));

		menuItems.add(new MenuItem("To Do Log",
				"Game-ify your life by tracking events and earn points for meeting your goals",
				R.drawable.zalvero,
				new Actionable() {
					public void selectMenuItem() {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse("market://details?id=uk.zalvero.android.todo"));
						openStoreLink(goToMarket);
					}
				}
		));

		menuItems.add(new MenuItem("Other Example Studio Applications",
										"Check out our other great applications on Google Play",
										R.drawable.zalvero,
										new Actionable() {
											public void selectMenuItem() {
												Intent goToMarket = new Intent(Intent.ACTION_VIEW)
														.setData(Uri.parse("market://search?q=pub:Zalvero"));
												openStoreLink(goToMarket);
											}
										}
		));

		// construct array adapter
		menuListAdapter = new MainMenuAdapter(getApplicationContext(), menuItems);
	}

	/** Opens a store link; with no store app to open it, nothing happens. */
	private void openStoreLink(Intent goToMarket) {
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// No store app to open the link
		}
	}

	@Override
	public void onBackPressed() {
		// finish comes first so that the transition set on the next line is the one used for this
		// activity closing.
		finish();
		overridePendingTransition(R.anim.activity_enter,
								  R.anim.menu_exit);
		super.onBackPressed();
	}


}
