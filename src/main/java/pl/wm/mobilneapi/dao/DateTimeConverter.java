/*
 * Converts Date properties to and from text using the pattern from getPattern(), which subclasses
 * such as DateConverter override. A new formatter is built on each call, so no formatter state is
 * shared between calls.
 */
package pl.wm.mobilneapi.dao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Stores timestamps as "yyyy-MM-dd HH:mm:ss" text; unparsable text reads as null.
 */
public class DateTimeConverter implements PropertyConverter<Date, String> {

    protected String getPattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    @Override
    public Date convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        try {
            // Locale.US keeps the digits and separators fixed whatever the device language is.
            return new SimpleDateFormat(getPattern(), Locale.US).parse(databaseValue);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String convertToDatabaseValue(Date entityProperty) {
        return entityProperty == null ? null : new SimpleDateFormat(getPattern(), Locale.US).format(entityProperty);
    }
}
