/*
 * Holds a coupon's id, its deal id and its status, and builds a display number from the two ids.
 */
package pl.wm.coupons.api.models;

public class Coupon {

    public static final String STATUS_REALIZED = "realized";
    public static final String TYPE_SINGLE = "single";

    public long id;
    public long deal;
    public String status;

    /**
     * The comparison ignores case, so "Realized" also counts as realized; status must be non-null
     * here.
     */
    public boolean isRealized() {
        return status.equalsIgnoreCase(STATUS_REALIZED);
    }

    /**
     * Puts the deal id in three digits and the coupon id in five, e.g. deal 7 and id 123456 give
     * "007-23456".
     */
    public String getCouponNumber() {
        String promotion = Long.toString(deal);
        String coupon = Long.toString(id);
        promotion = createNumberOnFormat(promotion, 3);
        coupon = createNumberOnFormat(coupon, 5);
        return promotion + "-" + coupon;
    }

    // Keeps the last `size` digits and left-pads with zeros to exactly `size` characters.
    private String createNumberOnFormat(String number, int size) {
        String tmp = "";
        if (number.length() > size) {
            number = number.substring(number.length() - size);
        }
        for (int i = 0; i < size - number.length(); i++) {
            tmp += "0";
        }
        return tmp + number;
    }

}
