/*
 * A compound view that inflates the track-log layout into itself and reports taps on its button to
 * a listener set by its owner.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andalecabo.driver.R;

public class TrackLogView extends LinearLayout {

	private TrackLogListener listener;

	public interface TrackLogListener {
		void onTrackLog();
	}

	public TrackLogView(Context context) {
      super(context);
      init(context);
  }

	public void setListener(TrackLogListener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		inflate(context, R.layout.track_log_view, this);
		ButterKnife.bind(this, this);
	}

	@OnClick(R.id.btnTrackLog)
	void onTrackLogClick() {
		// setListener must be called before the button is tapped. With no listener set, the tap
		// throws a NullPointerException.
		listener.onTrackLog();
	}
}
