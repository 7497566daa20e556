/*
 * Formats money amounts with the symbol and usual decimals of an ISO currency code.
 */
package unnamed;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    public static Currency getCurrency(String currencyISO) {
        return Currency.getInstance(currencyISO);
    }

    /** The amount with the currency's symbol, rounded to its usual decimals: "MX$1,234.50". */
    public static String roundNumber(String currencyISO, double value) {
        Currency currency = getCurrency(currencyISO);
        // The fraction digits can be -1 for currencies without them, hence the clamp; USD and
        // 1234.5 give the pattern "%,.2f" and the digits "1,234.50".
        return currency.getSymbol() + String.format(Locale.US, "%,." + Math.max(0, currency.getDefaultFractionDigits()) + "f", value);
    }
}
