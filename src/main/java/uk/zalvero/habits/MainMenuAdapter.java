/*
 * Adapts the menu list for a ListView: count, item and id come straight from the list, and each
 * row view is inflated from menu_item and filled from the MenuItem at that position.
 */
package uk.zalvero.habits;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	
	private Context context;
	private List<MenuItem> menuItems;
	
	public MainMenuAdapter(Context context, List<MenuItem> items) {
		this.menuItems = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which MainMenuActivity uses as a list index when a row is
		// tapped.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem m = menuItems.get(position);
		// A new row is inflated on every call, so rows that are not highlighted need no background
		// reset.
		LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).
									inflate(R.layout.menu_item, parent, false);

		TextView title = (TextView) itemLayout.findViewById(R.id.item_title_text_view);
		TextView description = (TextView) itemLayout.findViewById(R.id.item_description_text_view);
		ImageView icon = (ImageView) itemLayout.findViewById(R.id.icon_image_view);
		
		icon.setImageResource(m.iconResourceId);
		if (m.shouldHighlight()) {
			itemLayout.setBackgroundColor(Color.DKGRAY);
		}
		title.setText(m.title);
		description.setText(m.description);
		return itemLayout;
	}

}
