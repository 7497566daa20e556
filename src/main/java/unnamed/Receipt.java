/*
 * Holds a completed booking's receipt and works out what the driver charges. fees adds the
 * surcharges, the other and toll fees, heavy traffic when ticked, and the ticked services. The
 * fare plus those fees goes to subTotal, which lifts it to the minimum; that result goes to total,
 * which adds tip, tax, booking and tech fees and takes off the promotion. The computing methods
 * take their inputs as arguments so unsaved edits can be priced, while setEdits stores the
 * editor's choices for getFees and getTicked to read back.
 */
package unnamed;

import java.util.List;

/**
 * The pending receipt of a completed booking, as the fleet server computes it: the trip, the
 * amounts, the payment types allowed and the QR code payment.
 */
public class Receipt {
    private String bookId;
    private String pickup;
    private String destination;
    private String note;
    private int duration;
    private String currencyISO;
    private double fare;
    private double rushHour;
    private double airportSurcharge;
    private double meetDriver;
    private double heavyTraffic;
    private double otherFee;
    private String otherFeeDetail;
    private double tollFee;
    private List<BookServices.Service> services;
    private double minimum;
    private double tip;
    private double tax;
    private boolean tipActive;
    private boolean taxActive;
    private double bookingFee;
    private double techFee;
    private double promotion;
    /**
     * The payment type codes this receipt accepts; allows looks them up.
     */
    private int[] paymentTypes;
    private String qrName;
    private String qrImage;
    /** The sub-total editor's last saved ticks: heavy traffic and each service. */
    private boolean heavyTrafficTicked;
    /**
     * One tick per entry of services, matched by index; null until setEdits runs.
     */
    private boolean[] ticked;

    public String getBookId() {
        return bookId;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDestination() {
        return destination;
    }

    public String getNote() {
        return note;
    }

    /** Minutes. */
    public int getDuration() {
        return duration;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getFare() {
        return fare;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getMeetDriver() {
        return meetDriver;
    }

    /** The heavy traffic surcharge, added when the driver ticks it. */
    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getOtherFee() {
        return otherFee;
    }

    public String getOtherFeeDetail() {
        return otherFeeDetail;
    }

    public double getTollFee() {
        return tollFee;
    }

    /** The booking's additional services, each with its fee. */
    public List<BookServices.Service> getServices() {
        return services;
    }

    public double getMinimum() {
        return minimum;
    }

    /** 0 when the tip is not active (its row is hidden). */
    public double getTip() {
        return tipActive ? tip : 0;
    }

    /** 0 when the tax is not active (its row is hidden). */
    public double getTax() {
        return taxActive ? tax : 0;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getPromotion() {
        return promotion;
    }

    public boolean allows(int paymentType) {
        // A linear scan, so an empty list allows no type.
        for (int type : paymentTypes) {
            if (type == paymentType) {
                return true;
            }
        }
        return false;
    }

    public String getQrName() {
        return qrName;
    }

    public String getQrImage() {
        return qrImage;
    }

    public boolean isHeavyTrafficTicked() {
        return heavyTrafficTicked;
    }

    /** A copy of the services ticked, none before the sub-total editor saves. */
    public boolean[] getTicked() {
        // Returns a clone so a caller changing the array cannot alter the saved ticks; before any
        // save the fresh array is all false, one entry per service.
        return ticked == null ? new boolean[services.size()] : ticked.clone();
    }

    /** Keeps the values the sub-total editor saved, to add to the fare and to open it with again. */
    public void setEdits(double otherFee, String otherFeeDetail, double tollFee, boolean heavyTrafficTicked, boolean[] ticked) {
        this.otherFee = otherFee;
        this.otherFeeDetail = otherFeeDetail;
        this.tollFee = tollFee;
        this.heavyTrafficTicked = heavyTrafficTicked;
        // Keeps its own copy, so ticked must not be null.
        this.ticked = ticked.clone();
    }

    /** The fees of the services ticked. */
    public double servicesFee(boolean[] ticked) {
        double fee = 0;
        // Pairs ticks with services by index, so ticked must be no longer than the list. With
        // services 5 and 4 and ticks [true, false], the fee is 5.
        for (int i = 0; i < ticked.length; i++) {
            fee += ticked[i] ? services.get(i).getFee() : 0;
        }
        return fee;
    }

    /** What the fees add to the fare: surcharges, these other and toll fees, heavy traffic and the services ticked. */
    public double fees(double otherFee, double tollFee, boolean heavyTrafficTicked, boolean[] ticked) {
        // With rushHour 2, airport and meet-driver 0, otherFee 1, tollFee 3, heavy traffic 2
        // ticked and a ticked service of 5, the fees are 2 + 1 + 3 + 2 + 5 = 13.
        return rushHour + airportSurcharge + meetDriver + otherFee + tollFee + (heavyTrafficTicked ? heavyTraffic : 0)
                + servicesFee(ticked);
    }

    /** The fees as last saved. */
    public double getFees() {
        // Before any save ticked is null, so no service fee is counted; heavy traffic counts only
        // if heavyTrafficTicked is set.
        return fees(otherFee, tollFee, heavyTrafficTicked, ticked == null ? new boolean[0] : ticked);
    }

    /** The sub-total of a fare and its fees, never under the minimum. */
    public double subTotal(double fareAndFees) {
        // A fare of 10 plus fees of 13 is 23; with a minimum of 30, the sub-total is 30.
        return Math.max(minimum, fareAndFees);
    }

    /** The sub-total with tip, tax and the fees, less the promotion; never under 0. */
    public double total(double subTotal, double tip, double tax) {
        // A sub-total of 30, tip 2, tax 1, booking fee 1, tech fee 0.5 and promotion 40 sum to
        // -5.5, so the total is 0.
        return Math.max(0, subTotal + tip + tax + bookingFee + techFee - promotion);
    }
}
