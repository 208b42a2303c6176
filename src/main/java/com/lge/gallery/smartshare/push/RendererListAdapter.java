/*
 * Supplies renderer rows with radio-button selection to a list view, where row 0 always stands for
 * this phone and each later row shows the renderer at that index of the backing list.
 * initRendererListAdapter must run before any row is drawn, because the layout and view IDs used
 * by getView stay 0 until it stores them. The selected renderer ID decides which radio button is
 * checked and which row shows its status line: null means the phone row, otherwise the renderer
 * with that ID. Remote renderer icons are fetched from the SmartShare client singleton each time a
 * row is bound.
 */
package com.lge.gallery.smartshare.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.gallery.R;
import com.lge.smartshare.iface.aidl.DataRenderer;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

import java.util.ArrayList;

public  class RendererListAdapter extends ArrayAdapter<DataRenderer> {

	private static final String TAG = "RendererListAdapter";

	/**
	 * Same list object given to the ArrayAdapter superclass, so removals through super.remove show
	 * up here and in getCount.
	 */
	private ArrayList<DataRenderer> renderers;
	private LayoutInflater inflater;
	private int layoutId;
	private int iconId;
	private int nameId;
	private int stateId;
	/**
	 * null selects the phone row at position 0; any other value is compared with
	 * DataRenderer.getId().
	 */
	private String selectedRendererId;

	public int radioButtonId;
	private SmartShareManagerClient smartShareManagerClient = SmartShareManagerClient
			.getInstance();

	public RendererListAdapter(Context context, int layoutId,
			ArrayList<DataRenderer> renderers) {
		super(context, layoutId, renderers);
		this.renderers = renderers;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedRendererId(String selectedId) {
		this.selectedRendererId = selectedId;
	}

	public String getSelectedRendererId() {
		return this.selectedRendererId;
	}

	/**
	 * The constructor's layoutId goes only to the superclass; getView inflates the layoutId stored
	 * here and finds child views by these IDs.
	 */
	public void initRendererListAdapter(int layoutId, int iconId, int nameId,
			int stateId, int radioButtonId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.nameId = nameId;
		this.stateId = stateId;
		this.radioButtonId = radioButtonId;
	}

	@Override
	public int getCount() {
		// Counts the whole list, including index 0, which is drawn as the phone row whatever
		// renderer it holds.
		return this.renderers.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes only the first renderer whose ID matches; breaking right after the removal also
	 * stops the for-each loop before it advances over the modified list, which would throw
	 * ConcurrentModificationException.
	 */
	public void remove(String rendererId) {
		for (DataRenderer dataRenderer : renderers) {
			if (dataRenderer.getId().equals(rendererId)) {
				this.remove(dataRenderer);
				break;
			}
		}
	}

	@Override
	public void add(DataRenderer renderer) {
		super.add(renderer);
	}

    /**
     * Only triggers a redraw, after which getView re-fetches the icon from the client; the passed
     * bitmap is recycled, so callers must not draw it afterwards.
     */
    public void updateRendererIcon(String rendererId, Bitmap bitmap) {
        notifyDataSetChanged();
        if(bitmap != null ) {
            bitmap.recycle();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is passed, inflating the stored layout only otherwise.
		View v = (View) convertView;
		if (v == null) {
			v = this.inflater.inflate(layoutId, parent, false);
		}

		ImageView iconView = (ImageView) v.findViewById(iconId);
		TextView rendererName = (TextView) v.findViewById(nameId);
		TextView connectState = (TextView) v.findViewById(stateId);
		RadioButton radioButton = (RadioButton) v.findViewById(radioButtonId);

		Log.i(TAG, "renderers.size() : " + renderers.size() + ", position : "
				+ position);
		// Every row gets the playing-on status text, but only the selected row makes it visible.
		connectState.setText(": "
				+ getContext().getString(R.string.sp_playing_on_NORMAL));
		// Example: with three entries, position 0 shows the phone while positions 1 and 2 show the
		// names and icons of renderers 1 and 2.
		if (position == 0) {
			iconView.setImageResource(R.drawable.ic_dialog_myphone);
			rendererName.setText(getContext().getString(
					R.string.sp_my_phone_NORMAL));
			// With fewer than two entries there is no other row to pick, so the phone's radio
			// button is hidden.
			radioButton.setVisibility(this.getCount() < 2 ? View.INVISIBLE
					: View.VISIBLE);
			if (selectedRendererId == null) {
				radioButton.setChecked(true);
				// The selected row moves its name down by 20 px while the status line shows;
				// unselected rows reset the padding to 0 because a recycled view may still carry a
				// previous row's padding.
				rendererName.setPaddingRelative(0, 20, 0, 0);
				connectState.setVisibility(View.VISIBLE);
			} else {
				radioButton.setChecked(false);
				rendererName.setPaddingRelative(0, 0, 0, 0);
				connectState.setVisibility(View.GONE);
			}
		} else if (renderers.size() > position && position > 0) {
			// Falls back to the generic second-display icon when the client has no icon for this
			// renderer ID.
			Bitmap icon = smartShareManagerClient.getRendererIcon(renderers
					.get(position).getId());
			if (icon != null) {
				iconView.setImageBitmap(icon);
			} else {
				iconView.setImageResource(R.drawable.ic_push_control_2nd_display);
			}
			rendererName.setText(renderers.get(position).getName());
			radioButton.setVisibility(View.VISIBLE);
			if (renderers.get(position).getId().equals(selectedRendererId)) {
				radioButton.setChecked(true);
				rendererName.setPaddingRelative(0, 20, 0, 0);

				connectState.setVisibility(View.VISIBLE);
			} else {
				radioButton.setChecked(false);
				rendererName.setPaddingRelative(0, 0, 0, 0);

				connectState.setVisibility(View.GONE);
			}
		} else {

			// An out-of-range position leaves the row as inflated or recycled, changing only its
			// status text.
			Log.w(TAG, "getView potition error");
		}
		return v;
	}

}
