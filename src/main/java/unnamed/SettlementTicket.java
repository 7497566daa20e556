/*
 * One settlement's ticket id, date text and amount, which SettlementAdapter shows as one row.
 */
package unnamed;

import java.io.Serializable;

/** One settlement paid to the driver. */
public class SettlementTicket implements Serializable {
    private String ticketId;
    private String date;
    private double amount;

    public String getTicketId() {
        return ticketId;
    }

    public String getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }
}
