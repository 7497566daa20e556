/*
 * Each public method names the fields of one socket request and passes them to json, which puts
 * the alternating keys and values into a new JSONObject. Strings and numbers go in as given. A
 * null value, such as a missing otherFeeDetail, leaves its key out, because org.json removes a key
 * that is put with null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the data of the socket requests. */
public class RequestJsonBuilder {

    /**
     * Arguments must alternate a String key and its value, and their count must be even; an odd
     * count throws ArrayIndexOutOfBoundsException when reaching past the last key.
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // org.json throws the checked JSONException for a NaN or infinite number or a null
            // key; wrapping it lets callers build requests without try blocks.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public static JSONObject getJSONAddSignature(String signature, String bookId) {
        return json("bookId", bookId, "signature", signature);
    }

    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType) {
        return json("fleetId", fleetId, "vehicleType", vehicleType);
    }

    public static JSONObject getJSONGetListQueue(String fleetId, double lat, double lon) {
        // lat and lon are put as doubles, so the JSON carries them as plain numbers.
        return json("fleetId", fleetId, "lat", lat, "lon", lon);
    }

    public static JSONObject getJSONGetJoinQueue(String queueId, double lat, double lon) {
        return json("queueId", queueId, "lat", lat, "lon", lon);
    }

    public static JSONObject getJSONGetLeaveQueue(String queueId) {
        return json("queueId", queueId);
    }

    public static JSONObject getJSONBookId(String bookId) {
        return json("bookId", bookId);
    }

    public static JSONObject getJSONCompletePayment(String bookId, int paymentType, double fare, double subTotal,
            double tip, double tax, double total, double otherFee, String otherFeeDetail) {
        // Every amount is sent as the caller computed it; nothing is recalculated here.
        return json("bookId", bookId, "paymentType", paymentType, "fare", fare, "subTotal", subTotal, "tip", tip,
                "tax", tax, "total", total, "otherFee", otherFee, "otherFeeDetail", otherFeeDetail);
    }

    public static JSONObject getJSONGetListSettlement(int offset, int limit, String currencyISO) {
        return json("offset", offset, "limit", limit, "currencyISO", currencyISO);
    }

    public static JSONObject getJSONDailyReport(String date, String currencyISO) {
        return json("date", date, "currencyISO", currencyISO);
    }
}
