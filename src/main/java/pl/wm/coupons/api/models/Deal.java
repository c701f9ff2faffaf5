/*
 * Models one deal and builds the text shown for it: a multi-line restriction notice, a date-range
 * sentence whose wording depends on whether start and finish fall today or tomorrow, and the image
 * URL. The restriction and date texts read localized strings through the passed Context, and the
 * date parts are formatted by SoDateHelper.
 */
package pl.wm.coupons.api.models;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import java.util.Date;

import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coupon.R;
import pl.wm.mobilneapi.data.DataHelpers;

public class Deal {

    public long id;
    public String name;
    public String image;
    public String description;
    /**
     * Any nonzero value adds the limited-offer line in getRestriction.
     */
    public int coupon_limit;
    /**
     * Compared with Coupon.TYPE_SINGLE to decide whether the deal is reusable.
     */
    public String coupon_type;
    public int active;
    public Date start;
    public String limitation;
    public Date finish;

    /**
     * Appends up to three sections in this order: the limitation text, the limited-offer notice
     * and the non-reusable notice. Each section is its own line, followed by a space-and-newline
     * line shrunk to 30% size that acts as a small gap. The emptiness check on the plain text
     * turns a result with no sections into null.
     */
    public CharSequence getRestriction(Context context) {
        CharSequence restriction = TextUtils.concat(new SpannableString(""));
        if (!SOHelper.isStringEmpty(limitation)) {
            SpannableString limit = new SpannableString(limitation + "\n");
            SpannableString separator = new SpannableString(" \n");
            separator.setSpan(new RelativeSizeSpan(0.3f), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            restriction = TextUtils.concat(restriction, limit, separator);
        }
        if (coupon_limit != 0) {
            SpannableString couponLimit = new SpannableString(context.getString(R.string.deal_limited_offer) + "\n");
            SpannableString separator = new SpannableString(" \n");
            separator.setSpan(new RelativeSizeSpan(0.3f), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            restriction = TextUtils.concat(restriction, couponLimit, separator);
        }
        // A null coupon_type counts as not reusable, so this line also appears when the type is
        // missing.
        if (!isReusable()) {
            SpannableString couponUsage = new SpannableString(context.getString(R.string.deal_non_reusable) + "\n");
            SpannableString separator = new SpannableString(" \n");
            separator.setSpan(new RelativeSizeSpan(0.3f), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            restriction = TextUtils.concat(restriction, couponUsage, separator);
        }
        if (SOHelper.isStringEmpty(restriction.toString())) {
            restriction = null;
        }
        return restriction;
    }

    /**
     * Only a non-null type other than "single", ignoring case, is reusable; e.g. "multi" gives
     * true, while "SINGLE" and null give false.
     */
    public boolean isReusable() {
        return coupon_type != null && !coupon_type.equalsIgnoreCase(Coupon.TYPE_SINGLE);
    }

    public String getTextPromotionWithDate(Context context) {
        String dateStart;
        String dateFinish;
        // All four checks run first; the branches below use them to choose one of six wordings.
        boolean checkDateStart = SoDateHelper.checkWhetherPromotionIsToday(start);
        boolean checkDateFinish = SoDateHelper.checkWhetherPromotionIsToday(finish);
        boolean checkDateStartTomorow = SoDateHelper.checkWhetherPromotionIsTomorow(start);
        boolean checkDateFinishTomorow = SoDateHelper.checkWhetherPromotionIsTomorow(finish);
        if (checkDateStart) {
            if (checkDateFinish) {
                // The single quotes mark the localized label as literal text in the date pattern,
                // so only HH:mm is filled from the date.
                dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_today_only_from) + " 'HH:mm", start);
                dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_to) + " 'HH:mm", finish);
            } else {
                if (checkDateFinishTomorow) {
                    dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_today_from) + " 'HH:mm", start);
                    dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_tomorrow_to) + " 'HH:mm", finish);
                } else {
                    dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_today_from) + " 'HH:mm", start);
                    // A finish later than tomorrow needs its full date, unlike the same-day and
                    // next-day cases, which show only times.
                    dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_to) + " 'dd.MM.yyyy HH:mm", finish);
                }
            }
        } else {
            if (checkDateStartTomorow) {
                if (checkDateFinishTomorow) {
                    dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_tomorrow_only_from) + " 'HH:mm", start);
                    dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_to) + " 'HH:mm", finish);
                } else {
                    dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_tomorrow_from) + " 'HH:mm", start);
                    dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_to) + " 'dd.MM.yyyy HH:mm", finish);
                }
            } else {
                // Any start that is neither today nor tomorrow gets full dates at both ends,
                // whatever the finish.
                dateStart = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_from) + " 'dd.MM.yyyy HH:mm", start);
                dateFinish = SoDateHelper.createTextWithDate("'" + context.getString(R.string.deal_date_to) + " 'dd.MM.yyyy HH:mm", finish);
            }
        }
        // The result is the range label, the start part and the finish part, separated by single
        // spaces.
        return context.getString(R.string.deal_available_range) + " " + dateStart + " " + dateFinish;
    }

    public String getImageUrl() {
        // Prefixes the image name with "deals/" before DataHelpers.imageUrl builds the address
        // from it.
        return DataHelpers.imageUrl("deals/" + image);
    }
}
