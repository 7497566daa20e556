/*
 * Gives each screen fragment its layout inflation, view binding, injection through the host
 * activity, and a bus registration that lasts from onResume to onPause. Requests, location calls
 * and events go through the host activity, so these helpers need the fragment attached to a
 * BaseActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.squareup.otto.Bus;

/**
 * Base of the screens' fragments: the layout from {@link #getLayoutId()}, bound views, injection
 * through the host {@link BaseActivity}, and the bus while resumed.
 */
public abstract class DriverFragment extends Fragment {

    /**
     * The activity's static bus, which all fragments share.
     */
    protected final Bus bus = BaseActivity.bus;

    protected abstract int getLayoutId();

    /**
     * Injection follows super.onAttach and needs the context to be a BaseActivity; otherwise the
     * cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((BaseActivity) context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so events
        // posted while the fragment is paused are not delivered to it.
        bus.unregister(this);
        super.onPause();
    }

    /** Receives the ack of each request this fragment sent. */
    protected void onSocketResponse(String event, SocketResponse response) {
    }

    private BaseActivity host() {
        // Null once the fragment is detached, so the helpers that use it throw then; only
        // findActivityView checks for that.
        return (BaseActivity) getActivity();
    }

    /** Sends the request through the host; its ack reaches this fragment. */
    public void sendRequest(SocketRequest request) {
        host().callSocket(request);
    }

    public void requestLocation(BaseActivity.LocationCallback callback) {
        host().getCurrentLocation(callback);
    }

    public void runWhenReady(Runnable task) {
        host().whenLocationReady(task);
    }

    public View findActivityView(int id) {
        return getActivity() == null ? null : getActivity().findViewById(id);
    }

    public int getColorCompat(int color) {
        return ContextCompat.getColor(getActivity(), color);
    }

    public void postEvent(Object event) {
        BaseActivity.postEvent(event);
    }

    /** 3 when the taxi meter is connected. */
    public int getMeterStatus() {
        // Any other meter state gives 0.
        return BtMeterApplication.getAppInstance().isMeterConnected() ? 3 : 0;
    }

    /** Opens the trip screen of the booking. */
    public void openTrip(String bookId) {
        startActivity(NavigationActivity.getIntent(getActivity(), bookId, false, true));
    }
}
