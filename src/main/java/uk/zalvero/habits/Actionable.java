package uk.zalvero.habits;

/**
 * Interface for a class that is able to receive MenuItemSelect events
 *
 */
public interface Actionable {
	/**
	 * Notify this class that a menu item has been selected.
	 */
	public void selectMenuItem();
}
