/*
 * Groups weather readings into days and renders each day as a card holding a grid of hourly cells.
 * convertToDays builds the Day list by formatted date; getView fills a recycled card whose cells
 * bindViews collected, row by row, into flat arrays. Cells are matched to readings by index, so a
 * day with more readings than cells shows only the first ones, and cells without a reading are
 * hidden.
 */
package pl.wm.coreguide.modules.weather;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOHelperWeather;
import pl.wm.coreguide.helper.SOWeatherIconMap;
import pl.wm.localdatabase.weather_day;

public class WeatherDayAdapter extends ArrayAdapter<Day> {
    private List<Day> days;
    private Context context;
    private LayoutInflater inflater;

    private final int dayColor;
    private final int nightColor;

    private Resources resources;

    public WeatherDayAdapter(Context context, List<Day> items) {
        super(context, 0, items);
        this.context = context;
        this.days = items;
        dayColor = context.getResources().getColor(R.color.weather_card_day);
        nightColor = context.getResources().getColor(R.color.weather_card_night);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
    }

    /**
     * Grouping by the formatted date in a LinkedHashMap keeps days in order of first appearance
     * and readings in input order. Example: readings at 10:00 and 13:00 on one date and 01:00 on
     * the next give two Days holding two and one readings. Empty input gives an empty list;
     * weatherList must not be null.
     */
    public static List<Day> convertToDays(Context context, List<weather_day> weatherList) {
        LinkedHashMap<String, List<weather_day>> hashMap = new LinkedHashMap<>();
        String date;
        for (weather_day single : weatherList) {
            date = SOHelperWeather.getStringDate(context, single.getWeatherDate());
            List<weather_day> singleList = hashMap.get(date);
            if (singleList == null) {
                singleList = new ArrayList<>();
                singleList.add(single);
                hashMap.put(date, singleList);
            } else {
                singleList.add(single);
            }
        }
        List<Day> result = new ArrayList<>();
        for (String key : hashMap.keySet()) {
            result.add(
                new Day(key, hashMap.get(key))
            );
        }
        return result;
    }

    /**
     * Clears and refills the constructor's list, so that list must be mutable; the one from
     * convertToDays is.
     */
    public void setWeatherDays(Collection<Day> items) {
        days.clear();
        days.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DayViewHolder holder;

        if (convertView == null) {
            holder = new DayViewHolder();
            view = inflater.inflate(R.layout.row_weather_day_card, null);

            bindViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (DayViewHolder) view.getTag();
        }

        // get single row to display
        Day day = days.get(position);

        holder.date.setText(day.getDate());
        // Every cell's visibility is set on each bind, because a recycled card may still show
        // cells hidden or filled for another day.
        for (int i = 0; i < holder.itemParent.length; i++) {
            if (i >= day.getWeatherList().size()) {
                // empty cells in a partially filled row stay invisible, rows below the data are removed
                int allItems = day.getWeatherList().size();
                // Assumes every row holds the same number of cells. Example: 8 cells in 2 rows
                // give 4 per row; 3 readings fill 1 row, so cell 3 becomes INVISIBLE to keep its
                // place and cells 4 to 7 become GONE; with 5 readings both rows count as filled
                // and cells 5 to 7 stay INVISIBLE.
                int itemsPerRow = holder.itemParent.length / holder.rowParent.length;
                int filledRows = allItems % itemsPerRow == 0 ? allItems / itemsPerRow : allItems / itemsPerRow + 1;
                int currentRow = (i / itemsPerRow) + 1;
                boolean hideLowerView = currentRow > filledRows;
                holder.itemParent[i].setVisibility(hideLowerView ? View.GONE : View.INVISIBLE);
            } else {
                holder.itemParent[i].setVisibility(View.VISIBLE);
                weather_day weather = day.getWeatherList().get(i);
                // One day-or-night flag colors both the hour background and the temperature text.
                boolean isDayHour = SOHelperWeather.isDayHour(weather.getWeatherDate());

                holder.hour[i].setText(SOHelperWeather.getStringHour(weather.getWeatherDate()));
                holder.hour[i].setBackgroundColor(isDayHour ? dayColor : nightColor);
                holder.icon[i].setImageResource(
                        getIconRes(SOWeatherIconMap.getInstance().getSymbol(weather.getIcon()))
                );
                holder.temp[i].setText(String.format(context.getString(R.string.pattern_temperature), weather.getTemp()));
                holder.temp[i].setTextColor(isDayHour ? dayColor : nightColor);
            }
        }

        return view;
    }

    /**
     * Looks up a drawable named by the symbol in the app package; getIdentifier yields 0 when none
     * matches.
     */
    private int getIconRes(String symbol) {
        return resources.getIdentifier(symbol, "drawable", context.getPackageName());
    }

    /**
     * Each child of layout_rows must be a LinearLayout row whose children are cells holding date,
     * icon and temp views. The first pass counts cells to size the arrays, the second fills them
     * row-major, so a cell's index is the cell count of earlier rows plus its position in its row.
     */
    private void bindViews(View parent, DayViewHolder holder) {
        holder.date = (TextView) parent.findViewById(R.id.day);
        holder.weatherParent = (LinearLayout) parent.findViewById(R.id.layout_rows);

        int rowsCount = holder.weatherParent.getChildCount();
        holder.rowParent = new LinearLayout[rowsCount];
        int itemsCount = 0;
        for (int i = 0; i < rowsCount; i++) {
            holder.rowParent[i] = (LinearLayout)(holder.weatherParent.getChildAt(i));
            itemsCount += holder.rowParent[i].getChildCount();
        }
        holder.itemParent = new View[itemsCount];
        holder.hour = new TextView[itemsCount];
        holder.icon = new ImageView[itemsCount];
        holder.temp = new TextView[itemsCount];

        int index = 0;
        for (int i = 0; i < rowsCount; i++) {
            for (int j = 0; j < holder.rowParent[i].getChildCount(); j++) {
                holder.itemParent[index] = holder.rowParent[i].getChildAt(j);
                holder.hour[index] = (TextView) holder.itemParent[index].findViewById(R.id.date);
                holder.icon[index] = (ImageView) holder.itemParent[index].findViewById(R.id.icon);
                holder.temp[index] = (TextView) holder.itemParent[index].findViewById(R.id.temp);
                index++;
            }
        }
    }


    public static class DayViewHolder {

        public TextView date;
        public LinearLayout weatherParent;
        public LinearLayout[] rowParent;
        public View[] itemParent;
        public TextView[] hour;
        public ImageView[] icon;
        public TextView[] temp;

    }

}
