/*
 * Adds pause and resume to an operation that can be force-cancelled.
 */
package com.lge.gallery.contentmanager;

public interface ManageState extends ForceCancelable {

	public void pause();
	public void resume();
	
}
