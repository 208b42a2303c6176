/*
 * Marks itself single-instance; each new data bundle goes to the parent, then updateHintIndex.
 */
package com.android.gallery3d.app;

import android.os.Bundle;

public class TimestampYearPage extends YearMonthPage {

	public TimestampYearPage() {
		setSingleInstance();
	}

	@Override
	protected void onNewData(Bundle data) {
		super.onNewData(data);
		updateHintIndex(data);
	}
}
