/*
 * Holds one menu row's text and icon plus the action run when it is tapped, with an optional
 * highlight flag.
 */
package uk.zalvero.habits;

public class MenuItem {
	public String title, description;
	public int iconResourceId;
	
	private Actionable action;
	private Boolean highlight = false;
	
	public MenuItem(String title, String description, int iconResourceId, Actionable action) {
		this.title = title;
		this.description = description;
		this.iconResourceId = iconResourceId;
		this.action = action;
	}
	
	public void runAction() {
		action.selectMenuItem();
	}

	public boolean shouldHighlight() {
		return highlight;
	}
	
	/**
	 * Returns this for chaining; flag must not be null, as shouldHighlight unboxes it.
	 */
	public MenuItem setHighlight(Boolean flag) {
		highlight = flag;
		return this;
	}

}
