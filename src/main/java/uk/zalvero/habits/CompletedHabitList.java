/*
 * Lists the habits stored as completed and lets a long press on a row restart or delete that
 * habit. onCreate opens the database helper, builds the list from the completed-habits cursor and
 * registers the list for context menus. onContextItemSelected acts on the row's database id and
 * then requeries that same cursor so the list redraws. onDestroy closes the helper. The menu ids
 * are HabitList's constants, so both lists share the same restart and delete values.
 */
package uk.zalvero.habits;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

/**
 * Lists the completed habits. A row's context menu restarts it as a fresh active habit or
 * deletes it.
 */
public class CompletedHabitList extends ListActivity {

    /**
     * Opened in onCreate and closed in onDestroy; the cursor and both context actions go through
     * it.
     */
    private HabitsDb mDbHelper;

    private Cursor completedCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDbHelper = new HabitsDb(this);
        mDbHelper.open();
        completedCursor = mDbHelper.fetchAllCompletedHabits();
        // The activity manages the cursor, so it stays open for the requery after each action.
        startManagingCursor(completedCursor);
        setListAdapter(new CompletedHabitCursorAdaptor(this, completedCursor));
        registerForContextMenu(getListView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, HabitList.MENU_RESTART, 0, R.string.menu_restart);
        menu.add(0, HabitList.MENU_DELETE, 1, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row's database id arrives as info.id, and it is the key that restart and delete
        // take.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case HabitList.MENU_RESTART:
                mDbHelper.restartCompletedHabit(info.id);
                break;
            case HabitList.MENU_DELETE:
                mDbHelper.deleteCompletedHabit(info.id);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Only handled actions reach this point, because the default branch has already returned;
        // requery reloads the adapter's rows after the table changed.
        completedCursor.requery();
        return true;
    }
}
