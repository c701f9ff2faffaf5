package pl.wm.mobilneapi.dao;

/**
 * Stores dates as "yyyy-MM-dd" text.
 */
public class DateConverter extends DateTimeConverter {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd";
    }
}
