/*
 * Binds a list of news items of any NewsInterface type to RecyclerView rows built from the
 * row_news layout. Each holder fills an author name and logo, a formatted date and the item text,
 * and a row tap passes the item's link to the OnNewsClikced callback when the link is non-empty.
 * The list is held by reference, not copied, so callers that change it must notify the adapter
 * themselves.
 */
package pl.wm.coreguide.modules.news;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.util.Log;

public class NewsAdapter<T extends NewsInterface> extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    List<T> responseDatas;
    OnNewsClikced onNewsClikced;
    Typeface typeface;

    public NewsAdapter(List<T> responseDatas,Typeface typeface,OnNewsClikced onNewsClikced) {
        this.responseDatas = responseDatas;
        this.typeface = typeface;
        this.onNewsClikced = onNewsClikced;
    }

    @Override
    public NewsAdapter<T>.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news, parent, false);
        return new MyViewHolder(itemView,typeface);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.MyViewHolder holder, int position) {
        // The click listener captures this row's item, so a recycled holder opens the link of the
        // item bound last.
        final NewsInterface newsInterface = responseDatas.get(position);

        holder.setElement(newsInterface);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = newsInterface.getLink();
                // Null or empty links are ignored, so items without a link do nothing on tap.
                if(link != null && link.length() > 0){
                    onNewsClikced.onNewsClick(link);
                    Log.i("TEST LINK",link);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return responseDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder has its own formatter, using the default locale and time zone; the pattern
         * gives hours and minutes, then day, abbreviated month and year.
         */
        private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm, dd MMM yyyy");
        private TextView name;
        private TextView content;
        private TextView logo;
        private ImageView logoPic;
        private TextView date;

        public MyViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            logoPic = (ImageView) itemView.findViewById(R.id.logo_pic);
            logo = (TextView) itemView.findViewById(R.id.logo_res);
            // The typeface is applied to the letter badge shown for Facebook and Twitter items.
            logo.setTypeface(typeface);
            name = (TextView) itemView.findViewById(R.id.author_name);
            date = (TextView) itemView.findViewById(R.id.news_date);
            content = (TextView) itemView.findViewById(R.id.news_content);
        }

        public void setElement(NewsInterface element) {
            name.setText(setName(element));
            date.setText(getDate(element.getDate()));
            setContent(element);
        }

        public String getDate(Date date) {
            return DATE_FORMAT.format(date);
        }

        /**
         * Compares the title with the facebook and twitter string resources. For those two it
         * shows a coloured letter badge and returns the author_news string as the name; any other
         * title shows the image logo and is itself used as the name.
         */
        public String setName(NewsInterface news) {
            Context context = name.getContext();
            String facebook = context.getString(R.string.facebook);
            String twitter = context.getString(R.string.twitter);
            String authorNews = context.getString(R.string.author_news);

            String response = authorNews;
            if (news.getTitle().equals(facebook)) {
                setFacebookLogo();
            } else if (news.getTitle().equals(twitter)) {
                setTwitterLogo();
            } else {
                setLogo();
                response = news.getTitle();
            }
            return response;
        }

        public void setContent(NewsInterface news) {
            // Panel items are rendered as HTML with LinkMovementMethod so their anchor tags can be
            // tapped; other items are rendered as HTML and then scanned by Linkify, which turns
            // matching plain text into links.
            if (news.isPanel()) {
                content.setMovementMethod(LinkMovementMethod.getInstance());
                content.setText(Html.fromHtml(news.getText()));

            } else {
                if (news.getText() != null) {
                    content.setText(Html.fromHtml(news.getText()));
                    Linkify.addLinks(content,15);
                    content.setLinksClickable(true);
                }
            }
        }

        public void setFacebookLogo() {
            logo.setVisibility(View.VISIBLE);
            logoPic.setVisibility(View.GONE);
            logo.setText("F");
            logo.setTextColor(logo.getContext().getResources().getColor(R.color.facebook));
        }

        public void setTwitterLogo() {
            logo.setVisibility(View.VISIBLE);
            logoPic.setVisibility(View.GONE);
            logo.setText("T");
            logo.setTextColor(logo.getContext().getResources().getColor(R.color.twitter));
        }

        public void setLogo() {
            // Hides the letter badge and shows the image, the reverse of the two badge setters,
            // since holders are reused across item types.
            logo.setVisibility(View.GONE);
            logoPic.setVisibility(View.VISIBLE);
        }
    }

    public interface OnNewsClikced {
        void onNewsClick(String link);
    }
}
