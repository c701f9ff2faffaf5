package pl.wm.coupons.api.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The coupon number: the deal's last three digits and the coupon's last five, zero-padded. */
public class CouponTest {

    @Test
    public void numberIsDealAndCouponPaddedOrCut() {
        assertEquals("001-00001", number(1, 1));
        assertEquals("007-01234", number(7, 1234));
        assertEquals("345-23456", number(12345, 123456));
    }

    private static String number(long deal, long id) {
        Coupon coupon = new Coupon();
        coupon.deal = deal;
        coupon.id = id;
        return coupon.getCouponNumber();
    }
}
