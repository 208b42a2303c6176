/*
 * Base view provider for album-set screens. setModel registers the provider as the model's
 * listener, and onDestroy detaches it; subclasses react to a new model through onSetModel.
 */
package com.lge.gallery.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumSetViewModel;
import com.lge.gallery.ui.ViewProvider;

public abstract class AlbumSetViewProvider extends ViewProvider {

	protected AlbumSetViewModel mModel;
	public AlbumSetViewProvider(GalleryActivity context) {
		super(context);
	}
	
	public void setModel(AlbumSetViewModel model) {
		mModel = model;
		// A null model clears the reference without registering, but onSetModel still runs.
		if (mModel != null)
			mModel.setModelListener(this);
		onSetModel();
	}
	
	protected void onSetModel() {}
	
	@Override
	public int getScrollPositionToMakeSlotVisible(int slotIndex, int scrollPolicy) {
		return 0;
	}
	
	@Override
	public void onResume(){}
	
	@Override
	public void onPause(){}
	
	@Override
	public void onDestroy() {
		if (mModel != null) {
			mModel.setModelListener(null);
		}
	}
}
