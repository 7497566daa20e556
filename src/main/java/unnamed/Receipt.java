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
    private int[] paymentTypes;
    private String qrName;
    private String qrImage;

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

    public double getTip() {
        return tip;
    }

    public double getTax() {
        return tax;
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

    /** What the fees add to the fare: surcharges, other and toll fees (no heavy traffic, no services). */
    public double getFees() {
        return rushHour + airportSurcharge + meetDriver + otherFee + tollFee;
    }

    /** The sub-total of a fare and its fees, never under the minimum. */
    public double subTotal(double fareAndFees) {
        return Math.max(minimum, fareAndFees);
    }

    /** The sub-total with tip, tax and the fees, less the promotion; never under 0. */
    public double total(double subTotal, double tip, double tax) {
        return Math.max(0, subTotal + tip + tax + bookingFee + techFee - promotion);
    }
}
