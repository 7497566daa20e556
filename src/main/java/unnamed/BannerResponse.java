/*
 * Parses an ack payload by turning it into a string and reading it with Gson; the banners sit
 * under the "response" key. A null model becomes the text "null", for which Gson returns null
 * rather than an object.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.List;

/** The ack of "getBannerAds". */
public class BannerResponse {
    private List<Banner> response;

    public static BannerResponse get(Object model) {
        return new Gson().fromJson(String.valueOf(model), BannerResponse.class);
    }

    public List<Banner> getResponse() {
        return response;
    }
}
