/*
 * Declares one refresh method that takes no arguments and returns nothing.
 */
package app.training.ui;

public interface Refreshable {

	public void refresh();

}
