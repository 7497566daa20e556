package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.squareup.otto.Bus;

import dagger.ObjectGraph;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every screen: sets the layout from {@link #getLayoutId()}, binds the views, injects the
 * screen through Dagger, registers it on the bus while resumed and owns the socket connection to
 * the fleet server.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The app's one event bus. */
    public static final Bus bus = new Bus();

    /** A request with no ack after this long reaches its listener as a failed response. */
    static final long SOCKET_TIMEOUT_MS = 15000;

    private static Socket socket;
    private static String socketKey;

    private ObjectGraph objectGraph;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /** Keeps the subscription until the screen is destroyed. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void inject(Object object) {
        if (objectGraph == null) {
            objectGraph = ObjectGraph.create(new ActivityModule(this));
        }
        objectGraph.inject(object);
    }

    /** Receives the ack of each request this screen sent. */
    protected void onSocketResponse(String event, SocketResponse response) {
    }

    /**
     * Sends the request over the fleet server's socket; its ack, or a failure after
     * {@link #SOCKET_TIMEOUT_MS}, reaches the request's listener on the main thread.
     */
    public void callSocket(SocketRequest request) {
        Object listener = request.getListener();
        String event = request.getEvent();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean answered = new AtomicBoolean();
        handler.postDelayed(() -> {
            if (answered.compareAndSet(false, true)) {
                deliver(listener, event, new SocketResponse(false, null));
            }
        }, SOCKET_TIMEOUT_MS);
        Ack ack = args -> {
            if (answered.compareAndSet(false, true)) {
                Object model = args.length > 0 ? args[0] : null;
                handler.post(() -> deliver(listener, event, new SocketResponse(true, model)));
            }
        };
        Object[] args = request.getData() == null ? new Object[0] : new Object[] {request.getData()};
        socket(this).emit(event, args, ack);
    }

    static void deliver(Object listener, String event, SocketResponse response) {
        if (listener instanceof BaseActivity) {
            ((BaseActivity) listener).onSocketResponse(event, response);
        } else if (listener instanceof DriverFragment) {
            ((DriverFragment) listener).onSocketResponse(event, response);
        }
    }

    /** The one connection to the server the settings name; a new one when they change. */
    private static synchronized Socket socket(Context context) {
        String url = SessionPreferences.getInstance(context).getServerUrl();
        if (socket == null || !url.equals(socketKey)) {
            if (socket != null) {
                socket.close();
            }
            IO.Options options = new IO.Options();
            options.forceNew = true;
            try {
                socket = IO.socket(url, options);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
            socketKey = url;
            socket.connect();
        }
        return socket;
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }
}
