/*
 * List adapter that renders one row per weather reading, showing its formatted date, an icon
 * symbol as text and the formatted temperature. It keeps the list given to the constructor;
 * getCount and getView read that list, while setWeatherDays clears and refills it in place before
 * notifying observers.
 */
package pl.wm.coreguide.modules.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.localdatabase.weather_day;
import pl.wm.coreguide.helper.SOHelperWeather;
import pl.wm.coreguide.helper.SOWeatherIconMap;

public class WeatherAdapter extends ArrayAdapter<weather_day> {

    private List<weather_day> days;
    private Context context;
    private LayoutInflater vi;

    public WeatherAdapter(Context context, List<weather_day> items) {
        super(context, 0, items);
        this.context = context;
        this.days = items;
        this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The constructor's list must be mutable, because it is cleared and refilled rather than
     * replaced, and the caller's list changes with it.
     */
    public void setWeatherDays(Collection<weather_day> items) {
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

        // A new row inflates the layout and caches its three views in a holder stored as the tag;
        // recycled rows reuse that holder, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new DayViewHolder();
            view = vi.inflate(R.layout.row_weather_day, null);

            holder.date = (TextView) view.findViewById(R.id.date);
            holder.icon = (TextView) view.findViewById(R.id.icon);
            holder.temp = (TextView) view.findViewById(R.id.temp);
            view.setTag(holder);
        } else {
            holder = (DayViewHolder) view.getTag();
        }

        // get single row to display
        weather_day day = days.get(position);

        // populate the view
        holder.date.setText(SOHelperWeather.getStringDate(context, day.getWeatherDate()));
        holder.icon.setText(SOWeatherIconMap.getInstance().getSymbol(day.getIcon()));
        holder.temp.setText(String.format(context.getString(R.string.pattern_temperature), day.getTemp()));


        return view;
    }

    public static class DayViewHolder {
        public TextView date;
        public TextView icon;
        public TextView temp;
    }

}
