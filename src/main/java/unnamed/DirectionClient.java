/*
 * Builds GET requests to the fleet server's map endpoints from query pairs fixed at construction
 * plus per-call pairs, adds every entry of the shared token map as a header, and queues the
 * requests on one OkHttp client. Answers are sorted by HTTP code and handed to the callback
 * through a main-looper Handler, and clean cancels all queued and running calls.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The fleet server's map services (routes and reverse geocoding) at serverLocation, asked with the
 * session's token map as headers; answers reach the callback on the main thread.
 */
public class DirectionClient {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String serverLocation;
    private final Map<String, String> tokenMap;
    /**
     * Flat name and value pairs; the null-value skip in get drops the key pair when apiKey is
     * null.
     */
    private final String[] query;

    /** The signed variant: the secret goes with each request as the "secret" header. */
    public DirectionClient(String secret, boolean inChina, String serverLocation, String fleetId,
            Map<String, String> tokenMap, String channel, String apiKey) {
        this(inChina, serverLocation, fleetId, tokenMap, channel, apiKey);
        // The secret goes into the caller's map itself, not a copy, so every other user of that
        // map sends it too.
        tokenMap.put("secret", secret);
    }

    /** apiKey: a map key of the fleet's own, or null for the server's. */
    public DirectionClient(boolean inChina, String serverLocation, String fleetId,
            Map<String, String> tokenMap, String channel, String apiKey) {
        this.serverLocation = serverLocation;
        this.tokenMap = tokenMap;
        // mapProvider depends only on inChina and stays fixed for the client's life.
        this.query = new String[] {"fleetId", fleetId, "channel", channel, "mapProvider", inChina ? "tencent" : "google",
                "key", apiKey};
    }

    /** A route from origin through the waypoints ("latitude,longitude" each). */
    public void direction(String origin, String[] waypoints, boolean optimize, DirectionCallback callback) {
        get("api/direction", DirectionResponse.class, callback,
                "origin", origin, "waypoints", TextUtils.join("|", waypoints), "optimize", String.valueOf(optimize));
    }

    /** The address at "latitude,longitude". */
    public void geoCoding(String latLng, DirectionCallback callback) {
        get("api/geocoding", GeocodeResponse.class, callback, "latlng", latLng);
    }

    /** Cancels what is still asked. */
    public void clean() {
        client.dispatcher().cancelAll();
    }

    private void get(String path, Class<? extends DirectionResult> type, DirectionCallback callback, String... params) {
        HttpUrl.Builder url = HttpUrl.get(serverLocation).newBuilder().addPathSegments(path);
        // The fixed pairs go first, then the call's own pairs. Pairs must alternate name and
        // value, and a null value drops its pair, so a null fleetId sends no fleetId at all.
        for (String[] pairs : new String[][] {query, params}) {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    url.addQueryParameter(pairs[i], pairs[i + 1]);
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        // The map is read at each request, so headers added to it later, such as the secret, apply
        // to later requests.
        for (Map.Entry<String, String> header : tokenMap.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Calls cancelled by clean also end here; skipping them keeps callbacks from
                // firing for abandoned requests.
                if (!call.isCanceled()) {
                    handler.post(callback::onNetworkError);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read before the code is checked. For 401 and other errors it is
                // dropped and only the code is reported; for example, 500 gives onFailure("500").
                String body = response.body().string();
                if (code == 401) {
                    handler.post(callback::onAuthError);
                } else if (code != 200) {
                    handler.post(() -> callback.onFailure(String.valueOf(code)));
                } else {
                    // Parsed on OkHttp's background thread, so only the finished result crosses to
                    // the main thread.
                    DirectionResult result = new Gson().fromJson(body, type);
                    handler.post(() -> callback.onResponse(result));
                }
            }
        });
    }
}
