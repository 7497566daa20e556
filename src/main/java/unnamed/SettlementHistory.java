/*
 * Parses a socket ack into one page of settlement tickets, along with the return code and the
 * overall total.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/** A page of the driver's settlement history, as the ack of "settlementHistory" gives it. */
public class SettlementHistory implements Serializable {
    private int returnCode;
    private List<SettlementTicket> ticket;
    private SettlementTotal total;

    public static SettlementHistory get(Object model) {
        // Parses the ack's text: String.valueOf turns a JSONObject into its JSON, and turns a null
        // model into "null", which Gson reads as null.
        return new Gson().fromJson(String.valueOf(model), SettlementHistory.class);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public List<SettlementTicket> getTicket() {
        return ticket;
    }

    public SettlementTotal getTotal() {
        return total;
    }
}
