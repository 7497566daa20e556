package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.squareup.otto.Bus;

/**
 * Base of the screens' fragments: the layout from {@link #getLayoutId()}, bound views, injection
 * through the host {@link BaseActivity}, and the bus while resumed.
 */
public abstract class DriverFragment extends Fragment {

    protected final Bus bus = BaseActivity.bus;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((BaseActivity) context).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        bus.unregister(this);
        super.onPause();
    }

    /** Receives the ack of each request this fragment sent. */
    protected void onSocketResponse(String event, SocketResponse response) {
    }
}
