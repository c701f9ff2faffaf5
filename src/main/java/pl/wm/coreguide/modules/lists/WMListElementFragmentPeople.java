/*
 * Extends the list-element detail screen for people entries. It adds a list of the person's
 * program events, buttons that open web pages or an email app, and a snackbar shown when an
 * event's favorite state changes. bind runs the parent's binding first and then finds this
 * layout's extra views and loads two icon fonts. setupViews then fills the event list from the
 * element. The events shown and the positions that click callbacks receive both come from
 * programList, so the adapter and onItemClicked must keep using that one list.
 */
package pl.wm.coreguide.modules.lists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.modules.lists.adapters.SpeakersLectureListAdapter;
import pl.wm.database.events_program;

public class WMListElementFragmentPeople extends WMListElementFragment implements SpeakersLectureListAdapter.OnItemClicked {
    public static final String TAG = "WMListElementFragmentPeople";

    /**
     * These private fields shadow the parent's fields of the same names. The parent's setupViews
     * fills its own copies, which point at the same views because both bind from the same root
     * view.
     */
    private TextView category;
    private TextView name;
    private TextView date;
    private TextView description;
    private TextView content;
    private LinearLayout goFacebook;
    private LinearLayout goTwitter;
    private LinearLayout goHome;
    private LinearLayout goMail;
    private ImageView image;
    private SpeakersLectureListAdapter speakersLectureListAdapter;
    private RecyclerView lecturelist;
    /**
     * This list is the adapter's data and the source onItemClicked reads positions from. It is
     * created once per fragment instance and only ever appended to.
     */
    List<events_program> programList = new ArrayList<>();
    /**
     * Holds the last snackbar made so onFavoriteChange can tell whether one is still on screen.
     */
    Snackbar snackbar;
    Typeface typeface, typefaceStar;

    public static WMListElementFragmentPeople newInstance(long id) {
        WMListElementFragmentPeople result = new WMListElementFragmentPeople();
        Bundle bundle = new Bundle(1);
        bundle.putLong("WMListElementBaseFragment.KEY_ELEMENT", id);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        category = (TextView) view.findViewById(R.id.category);
        name = (TextView) view.findViewById(R.id.name);
        date = (TextView) view.findViewById(R.id.date);
        image = (ImageView) view.findViewById(R.id.image);
        description = (TextView) view.findViewById(R.id.description);
        content = (TextView) view.findViewById(R.id.content);

        // Replaces the listener the parent's bind set on the same view; both call the inherited
        // galleryClicked.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });

        lecturelist = (RecyclerView) view.findViewById(R.id.speaker_lecture_list);

        // Loading fonts from assets needs an attached activity, so bind must run while the
        // fragment is attached. typefaceStar is later handed to the event list adapter.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontellomail.ttf");
        goFacebook = (LinearLayout) view.findViewById(R.id.go_facebook);
        goTwitter = (LinearLayout) view.findViewById(R.id.go_twitter);
        goHome = (LinearLayout) view.findViewById(R.id.go_home);
        goMail = (LinearLayout) view.findViewById(R.id.go_email);
        typefaceStar = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/fontellostar.ttf");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wm_list_element_people;
    }


    @Override
    protected void setupViews() {
        super.setupViews();

        if (element != null) {
            // Copies the element's program events into the shared list before the adapter is built
            // around that list.
            programList.addAll(element.getEventsProgram());
            speakersLectureListAdapter = new SpeakersLectureListAdapter(programList, this, typefaceStar);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Fixed size only tells the RecyclerView that adapter changes don't alter its own
            // dimensions.
            lecturelist.setHasFixedSize(true);
            lecturelist.setLayoutManager(layoutManager);
            lecturelist.setItemAnimator(new DefaultItemAnimator());

            lecturelist.setAdapter(speakersLectureListAdapter);

            // Runs after the parent's setupViews, so it overrides whatever visibility the parent
            // gave the content view; people entries never show content.
            content.setVisibility(View.GONE);
            goFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each link button opens a fixed web address with ACTION_VIEW and leaves the
                    // choice of app to the system.
                    Uri uri = Uri.parse("https://www.facebook.com/exampleapp/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            goTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("https://twitter.com/exampleapp");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            goHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("http://exampleapp.example/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            goMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                                                      /* Create the Intent */
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

/* Fill it with Data */
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@exampleapp.example"});

                    // The message/rfc822 type limits the ACTION_SEND chooser to apps that handle
                    // email, and EXTRA_EMAIL fills in the recipient.
                    emailIntent.setType("message/rfc822");
                    startActivity(emailIntent);

                }
            });
        }
    }

    @Override
    public void onItemClicked(int position) {
        Activity activity = getActivity();
        if (activity != null) {
            // Looks the clicked event up in programList by adapter position and hands its id to
            // the host. The cast requires the host activity to be a BaseActivity.
            long programId = programList.get(position).getId();
            ((BaseActivity) activity).setupEventsProgramView(programId);

        }
    }

    @Override
    public void onFavoriteChange(final int position, boolean isFavorite, final SpeakersLectureListAdapter.MyViewHolder holder) {
        speakersLectureListAdapter.getEvents_program(position);
        String messege = getString(R.string.event_add_fav);
        final String back = getString(R.string.event_back_fav);

        if (getView() != null) {
            View view = getView();

            // only one snackbar at a time
            if (snackbar == null || !snackbar.isShown()) {
                // The undo action passes the holder's current favorite state back to
                // changeFavorite for the same position. A new snackbar is made only when none
                // exists or the last one has gone, so quick repeated changes don't stack messages.
                snackbar = Snackbar.make(view, messege, Snackbar.LENGTH_LONG)
                        .setAction(back, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                speakersLectureListAdapter.changeFavorite(position,
                                        speakersLectureListAdapter.isFavorite(holder), holder);
                            }
                        });
                snackbar.show();
            }
        }
    }

}
