/*
 * Builds a fixed list of three menu entries, each pairing a title, description and icon with an
 * Actionable callback, and shows them in a list where a tap runs that entry's callback. The
 * entries open the reminder scheduler, export habit data to JSON files on external storage, or
 * open the upgrade prompt. Each export opens its own database connection, reads everything into a
 * JSONArray and closes the connection before it touches the file.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class SettingsMenuActivity extends Activity 
{
	
	ArrayList<MenuItem> menuItems;
	MainMenuAdapter menuListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		// buildMenu must run before the adapter is attached below, since it creates both menuItems
		// and menuListAdapter.
		buildMenu();
		
		setContentView(R.layout.settings_menu_layout);
		ListView menuListView = (ListView)findViewById(R.id.menu_list_view);
		menuListView.setAdapter(menuListAdapter);
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
				
				// The row id is used directly as an index into menuItems, so the adapter's ids
				// have to match list positions; a mismatch would run the wrong action or throw
				// IndexOutOfBoundsException.
				MenuItem item = menuItems.get((int) id);
				item.runAction();
			}			
		});
		
	}
	
	
	private void buildMenu()
	{
		// Add menu items
		menuItems = new ArrayList<MenuItem>();
		
		menuItems.add(new MenuItem("Set Reminder", "Set a daily notification to record your progress", R.drawable.clock_white,
				 new Actionable(){
			@Override
			public void selectMenuItem() {
				Intent i = new Intent(getApplicationContext(), SchedulerActivity.class);
    			startActivityForResult(i, 1);
			}}));
		
		menuItems.add(new MenuItem("Export History", "Export your data from the application.", R.drawable.completed,
				 new Actionable(){
			@Override
			public void selectMenuItem() {
				// The two exports run one after the other and each reports on its own, so one can
				// succeed while the other shows an error toast.
				exportHabits();
				exportCompletedHabits();
			}}));
		
		menuItems.add(new MenuItem("Habit Streak Pro", "For additional options such as import and features (extra graphs) and more precise control.", R.drawable.zalvero,
				 new Actionable(){
			@Override
			public void selectMenuItem() {
				Intent ugIntent = new Intent(getApplicationContext(), PromptUpgradeActivity.class);
				ugIntent.putExtra("upgrade_message", "Upgrade");
				startActivityForResult(ugIntent, 0);
			}}));
		
		
		menuListAdapter = new MainMenuAdapter(getApplicationContext(), menuItems);
	}
	
    @Override
    public void onBackPressed() {
    	finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    	super.onBackPressed();
    }
	
	private void exportHabits()
	{
    	HabitsDb db = new HabitsDb(getApplicationContext());
    	db.open();
    	JSONArray data = db.fetchAllHabitsAsJSONArray();
    	// The connection is closed before writing, so a failed write leaves no database handle
    	// open.
    	db.close();
    	
    	try 
    	{
    		FileWriter fw = new FileWriter(new File(Environment.getExternalStorageDirectory(), "hs-export.json"));
    		
    		try
    		{
    			fw.write(data.toString());
    			fw.flush();
    		}
    		finally
    		{
    			// close runs even if write or flush throws; an IOException from either still
    			// reaches the catch below, which also covers failing to open the file.
    			fw.close();
    		}
    		
    		String name = "hs-export.json";
    		Toast.makeText(getApplicationContext(), "Exported habits to " + name + " on external storage", Toast.LENGTH_SHORT).show();
    		
		} 
    	catch (IOException e) 
		{
    		Log.e("Export history", e.toString());
    		Toast.makeText(getApplicationContext(), "Problem with export: "+e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void exportCompletedHabits()
	{
    	HabitsDb db = new HabitsDb(getApplicationContext());
    	db.open();
    	JSONArray data = db.fetchAllCompletedHabitsAsJSONArray();
    	db.close();
    	
    	try 
    	{
    		FileWriter fw = new FileWriter(new File(Environment.getExternalStorageDirectory(), "hs-export-completed.json"));
    		
    		try
    		{
    			fw.write(data.toString());
    			fw.flush();
    		}
    		finally
    		{
    			fw.close();
    		}
    		
    		String name = "hs-export-completed.json";
    		Toast.makeText(getApplicationContext(), "Exported completed habits to " + name + " on external storage", Toast.LENGTH_SHORT).show();
    		
		} 
    	catch (IOException e) 
		{
    		Log.e("Export history", e.toString());
    		Toast.makeText(getApplicationContext(), "Problem with export: "+e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
}
