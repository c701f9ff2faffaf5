/*
 * Shows two lists in one RecyclerView: the event program entries the user has favourited, and the
 * user's own notes, switched by tapping the two header labels. Favourite ids arrive in the
 * fragment arguments and are resolved to program entries once in onCreate. Reminder lead times are
 * read as JSON id lists from the alert manager's preferences, shown as bells in the rows, and
 * changed through a single-choice dialog that writes back through SOAlertMenuManager. Notes live
 * in a list that is saved whole as JSON in a private preferences file. A photo note is made by
 * starting the camera into a temporary file, copying the result to a dated JPEG and storing that
 * file's uri as the note text.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.events.program.alert.SOAlertMenuManager;
import pl.wm.database.events;
import pl.wm.database.events_program;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MConnection;

/**
 * One instance serves as the click callback for both the program-entry adapter and the note
 * adapter, so all row events reach the methods below by row position.
 */
public class EventElementFavoriteFragment extends Fragment implements EventElementAdapter.OnItemClicked, EventNoteAdapter.OnItemClicked {

    public static final String TAG = "EventElementFragmentFavorite";
    public static final String EVENTS_ID = TAG + ".EVENTS_ID";
    /**
     * Full name of the private preferences file that holds the note list under LIST_NOTE; it is
     * not built from TAG.
     */
    public static final String NOTE = "pl.wm.coreguide.modules.events.NOTE";
    public static final String LIST_NOTE = TAG + ".LIST_NOTE";
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    public static final int CAMERA_REQUEST = 23;
    /**
     * File uri the camera app writes to; it is saved in onSaveInstanceState and restored in
     * onCreate so it is still known if the activity is recreated while the camera is open.
     */
    private Uri mImageUri;


    /**
     * Filled once in onCreate from the argument ids; positions reported by the program adapter
     * index into this list.
     */
    private List<events_program> listEventProgram = new ArrayList<>();

    private boolean onlyFavrite;
    private int currentFilter;
    private int itemCount;
    private TextView event_favorite, event_note;
    private Button new_note, new_photo, menu_note;
    View.OnClickListener clickListener;
    private EventElementAdapter eventElementAdapter;
    private EventNoteAdapter eventNoteAdapter;
    private RecyclerView eventProgramList;
    Typeface typeface;
    private LinearLayout event_element_name;
    private Snackbar snackbar;
    View view;
    private boolean firstDay;
    /**
     * Program entry ids with a 5, 10 or 20 minute reminder, refreshed by loadLists and handed to
     * each new program adapter.
     */
    List<Long> fiveMinutes, tenMinutes, tweentyMinutes;
    private Button background_button, background_button2;
    private RelativeLayout relativeLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout noteLayout;

    /**
     * In-memory notes in display order, newest first; note adapter positions index into it, so it
     * must match what the adapter shows.
     */
    private List<Note> noteList = new ArrayList<>();
    private events event;
    private int time;
    private int timeAnimationPart;

    /**
     * True while the floating note menu is expanded; the menu button calls expand or fold
     * depending on it.
     */
    private boolean isPressed = false;
    private boolean unwind = false;


    SharedPreferences preferences;

    public EventElementFavoriteFragment(){
    }

    /**
     * Walks every event and each event's sorted program entries in order, keeping only entries
     * marked favourite. Ids are narrowed to int to fit an integer array list in the bundle. For
     * example, two events with three entries each and two favourites yield a list of two ids.
     */
    public static EventElementFavoriteFragment newInstance(List<events> eventsList) {
        EventElementFavoriteFragment result = new EventElementFavoriteFragment();
        ArrayList<Integer> eventsId = new ArrayList<>();
        for(events event : eventsList) {
            for(events_program eventProgram : event.getSortedList()) {
                if (UserDatabaseObjects.isFavourite("events_program", eventProgram.getId()))
                    eventsId.add(eventProgram.getId().intValue());
            }
        }

        Bundle bundle = new Bundle(1);
        bundle.putIntegerArrayList(EVENTS_ID, eventsId);
        result.setArguments(bundle);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onFavoriteChange anchors its Snackbar to this root view.
        view = inflater.inflate(R.layout.fragment_event_program_favorite, container, false);
        bind(view);
        setupViews();
        return view;
    }

    public void bind(View view) {
        event_favorite = (TextView) view.findViewById(R.id.event_subtitle);
        event_note = (TextView) view.findViewById(R.id.event_note);

        new_photo = (Button) view.findViewById(R.id.new_photo);
        new_note = (Button) view.findViewById(R.id.new_note);

        background_button = (Button) view.findViewById(R.id.background_button);
        background_button2 = (Button) view.findViewById(R.id.background_button2);

        menu_note = (Button) view.findViewById(R.id.menu_note);

        event_element_name = (LinearLayout) view.findViewById(R.id.event_element_name);

        eventProgramList = (RecyclerView) view.findViewById(R.id.event_element);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        favoriteLayout = (RelativeLayout) view.findViewById(R.id.favorite_fragment);
        noteLayout = (RelativeLayout) view.findViewById(R.id.note_fragment);

        // Icon font; the single-letter texts set on the buttons in setupViews are drawn in it.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontelloplus.ttf");
    }

    public void setupViews() {

        event_favorite.setText(getString(R.string.toolbar_favorite_event));
        event_note.setText(R.string.event_note);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventProgramList.setLayoutManager(layoutManager);
        eventProgramList.setItemAnimator(new DefaultItemAnimator());
        eventProgramList.setVisibility(View.VISIBLE);
        background_button.setVisibility(View.GONE);
        background_button2.setVisibility(View.GONE);

        new_note.setTypeface(typeface);
        new_note.setText("N");

        new_photo.setTypeface(typeface);
        new_photo.setText("Z");

        menu_note.setTypeface(typeface);
        menu_note.setText("P");

        new_photo.setVisibility(View.GONE);
        new_note.setVisibility(View.GONE);

        // Runs the expand animation and then fold, so the menu starts in fold's state with
        // isPressed false.
        expand();
        fold();

        setListener();
        // The favourites list is the tab shown first.
        showFavorite();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable(TAG + ".IMAGE_URI");

        // Note storage used by saveNote and showNote.
        preferences = this.getContext().getSharedPreferences(NOTE, Context.MODE_PRIVATE);

        Bundle bundle = null;
        // Arguments exist only when the fragment was made through newInstance; without them
        // listEventProgram stays empty.
        if ((bundle = getArguments()) != null) {
            ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(EVENTS_ID);
            createEventProgramList(integerArrayList);
        }
        // Reminder lists are loaded here and again in showFavorite, so returning to that tab picks
        // up changes made in the meantime.
        loadLists();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TAG + ".IMAGE_URI", mImageUri);
    }


    public void loadLists() {
        // This local shadows the notes preferences field and reads the alert manager's file
        // instead.
        SharedPreferences preferences = getContext().getSharedPreferences(SOAlertMenuManager.TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            // A missing key yields an empty string, which the parser below turns into an empty
            // list.
            String temporal_list_fiveMinutes = preferences.getString(SOAlertMenuManager.FIVEMINUTES, "");
            String temporal_list_tenMinutes = preferences.getString(SOAlertMenuManager.TENMINUTES, "");
            String temporal_list_tweentyMinutes = preferences.getString(SOAlertMenuManager.TWEENTYMINUTES, "");


            fiveMinutes = getEventsProgramIdListFromJson(temporal_list_fiveMinutes);
            tenMinutes = getEventsProgramIdListFromJson(temporal_list_tenMinutes);
            tweentyMinutes = getEventsProgramIdListFromJson(temporal_list_tweentyMinutes);
        }
    }


    /**
     * Rebuilds the note list with Gson, using a TypeToken because the list's element type is
     * erased at runtime. A null input gives an empty list; parsing an empty string can return
     * null, which callers replace with an empty list.
     */
    private static List<Note> getNoteListFromJson(String json) {
        List<Note> finalList;
        if (json == null) {
            finalList = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Note>>() {
            }.getType();
            finalList = gson.fromJson(json, listType);
        }
        return finalList;
    }

    /**
     * Serialises the whole list with the same element type that getNoteListFromJson reads back.
     */
    private static String getJsonFromNote(List<Note> noteList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Note>>() {
        }.getType();


        return gson.toJson(noteList, listType);

    }


    /**
     * The adapter is notified first, then the entire list overwrites the stored JSON; commit
     * writes synchronously.
     */
    public void saveNote() {
        eventNoteAdapter.notifyDataSetChanged();

        preferences.edit().putString(LIST_NOTE, getJsonFromNote(noteList)).commit();
    }


    public void setListener() {

        // Both header labels share this listener; doActive tells them apart by comparing the
        // clicked view.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                doActive((view));
            }
        };
        event_favorite.setOnClickListener(clickListener);
        event_note.setOnClickListener(clickListener);


        menu_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPressed)
                    expand();
                else
                    fold();
            }
        });

        new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });


        // Captured because inside the anonymous listener this refers to the listener, not the
        // fragment.
        final EventElementFavoriteFragment fragment = this;
        new_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a BaseActivity, which opens the note editor and
                // reports back to this fragment.
                Activity activity = getActivity();
                ((BaseActivity) activity).setupNote(fragment);
            }
        });

    }

    /**
     * The temp file is deleted straight away, so only its unique path is kept for the camera app
     * to write to. If creating it throws, the camera is not started.
     */
    public void startCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            File photo = this.createTemporaryFile("picture", ".jpg");
            photo.delete();
            mImageUri = Uri.fromFile(photo);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // With EXTRA_OUTPUT the camera app writes the full image to mImageUri, so grabImage reads
        // it from there rather than from the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }


    /**
     * Creates the file in a hidden .temp folder at the root of external storage, making the folder
     * first if needed; createTempFile inserts a unique part between prefix and suffix, giving
     * names such as picture followed by digits and .jpg.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        File tempDir = Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }


    /**
     * Reads the captured image through the content resolver, re-encodes it as a JPEG at quality
     * 100 into the root of external storage and saves a note whose title is the file name and
     * whose text is the file uri. isPhotoNote later recognises such a note while that file exists.
     */
    public void grabImage() {
        this.getContext().getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = this.getContext().getContentResolver();

        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(cr, mImageUri);
            // Create an image file name

            File file = new File(Environment.getExternalStorageDirectory(), "photo " + getCurrentDate() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String title = file.getName();
            Uri uri = Uri.fromFile(file);
            String path = uri.toString();
            // Position -1 makes saveNote insert the new note at the top of the list.
            saveNote(title, path, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled; a cancelled capture creates no note.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                grabImage();
            }
        }
    }


    /**
     * The target offset is three button heights plus 10 pixels; with a height of 50 that gives
     * 160, so the photo button rises 80 and the note button 160 while the backdrop stretches three
     * times taller around the 80 mark. The small buttons are scaled back to full size 250 ms
     * later.
     */
    public void expand() {
        int sizeView = new_note.getLayoutParams().height;
        int finalSize = sizeView * 3 + 10;


        isPressed = true;

        // These three calls act on the same view animator, so the translation and scale run
        // together as one animation.
        background_button.animate().translationY(-(finalSize / 2));
        background_button.animate().scaleY(3);
        background_button.animate().start();

        background_button2.animate().translationY(-finalSize).start();
        menu_note.animate().rotation(45).start();

        new_photo.animate().translationY(-(finalSize / 2)).start();
        new_note.animate().translationY(-finalSize).start();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new_note.animate().scaleY(1);
                new_note.animate().scaleX(1);

                new_photo.animate().scaleY(1);
                new_photo.animate().scaleX(1);
            }
        }, 250);


    }

    /**
     * Reverses expand: every offset returns to 0, the menu button turns back, and scaling the two
     * small buttons to 0 hides them.
     */
    public void fold() {

        isPressed = false;

        background_button.animate().scaleY(0).start();
        background_button.animate().translationY(0);
        background_button2.animate().translationY(0).start();
        menu_note.animate().rotation(0).start();

        new_note.animate().translationY(0).start();
        new_note.animate().scaleY(0);
        new_note.animate().scaleX(0);

        new_photo.animate().scaleY(0);
        new_photo.animate().scaleX(0);
        new_photo.animate().translationY(0).start();


    }

    /**
     * Builds the timestamp used in photo file names: day, unpadded month, year and a 12-hour clock
     * time.
     */
    private String getCurrentDate() {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-M-yyyy_hh:mm:ss");
        Date date = new Date();
        return DATE_FORMAT.format(date);
    }

    /**
     * Looks up each id in turn, keeping argument order; entries are appended, so the list is not
     * cleared first.
     */
    public void createEventProgramList(ArrayList<Integer> arrayList) {
        for (int programId : arrayList) {
            listEventProgram.add(CustomMObjects.getEventProgram(programId));
        }
    }

    /**
     * The clicked view is treated as a TextView; any view other than the favourites label opens
     * the notes tab.
     */
    public void doActive(View v) {

        TextView textView = (TextView) v;
        if (textView.equals(event_favorite))
            showFavorite();
        else
            showNote();

    }

    public void showNote() {
        // Rereads the stored notes each time the tab opens, so the list reflects what saveNote
        // last wrote.
        noteList = getNoteListFromJson(preferences.getString(LIST_NOTE, ""));
        if (noteList == null)
            noteList = new ArrayList<>();

        // The note adapter is created once and then given new data, unlike the program adapter,
        // which is rebuilt on every showFavorite.
        if (eventNoteAdapter == null) {
            eventNoteAdapter = new EventNoteAdapter(noteList, this);

        } else {
            eventNoteAdapter.setData(noteList);
        }

        eventProgramList.setAdapter(eventNoteAdapter);
        event_note.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        event_favorite.setBackgroundColor(getResources().getColor(R.color.colorAccent_dark));
        menu_note.setVisibility(View.VISIBLE);
        new_note.setVisibility(View.VISIBLE);
        new_photo.setVisibility(View.VISIBLE);
        background_button.setVisibility(View.VISIBLE);
        background_button2.setVisibility(View.VISIBLE);

        // The notes tab always opens with the floating menu collapsed.
        fold();

    }


    public void showFavorite() {


        // Reloads the reminder lists before building a new adapter, so the row bells show the
        // current reminder state.
        loadLists();
        eventElementAdapter = new EventElementAdapter(this, listEventProgram, this, fiveMinutes, tenMinutes, tweentyMinutes);
        eventProgramList.setAdapter(eventElementAdapter);
        event_favorite.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        event_note.setBackgroundColor(getResources().getColor(R.color.colorAccent_dark));
        new_note.setVisibility(View.GONE);
        new_photo.setVisibility(View.GONE);
        menu_note.setVisibility(View.GONE);
        background_button.setVisibility(View.GONE);
        background_button2.setVisibility(View.GONE);
        // Resets the menu button transforms directly instead of calling fold, and clears isPressed
        // so the next menu tap expands.
        menu_note.animate().rotation(0).start();
        new_note.animate().translationY(0).start();
        new_photo.animate().translationY(0).start();

        isPressed = false;
    }

    /**
     * Null or empty input yields an empty list; otherwise the ids are parsed with the network
     * client's Gson instance.
     */
    private static List<Long> getEventsProgramIdListFromJson(String json) {
        List<Long> finalList;
        if (json == null || json.equals("")) {
            finalList = new ArrayList<>();
        } else {
            Gson gson = MConnection.get().getMClient().getGson();
            Type listType = new TypeToken<List<Long>>() {
            }.getType();
            finalList = gson.fromJson(json, listType);
        }
        return finalList;
    }

    private static String getJsonFromEventsProgramIdList(List<Long> eventsProgram) {
        Gson gson = MConnection.get().getMClient().getGson();
        Type listType = new TypeToken<List<Long>>() {
        }.getType();

        return gson.toJson(eventsProgram, listType);
    }


    @Override
    public void onNoteClicked(int position) {
        // The host can be null when the fragment is detached, in which case the tap is ignored.
        Activity activity = getActivity();
        if (activity != null)
            ((BaseActivity) activity).setupNote(false, noteList.get(position), position, this);
    }

    @Override
    public void onShareClicked(int position) {
        // Shares plain text by default; a photo note switches the type to image/jpeg and attaches
        // its stored uri as a stream.
        Note note = noteList.get(position);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, note.title);
        if (isPhotoNote(note.note)) {
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(note.note));
        } else {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, note.note);

        }
        startActivity(sharingIntent);
    }

    @Override
    public void onEditClicked(int position) {
        Note note = noteList.get(position);
        // A photo note can only be retitled through the dialog; a text note goes to the activity's
        // editor.
        if (isPhotoNote(note.note))
            alertDialog(noteList.get(position), position);
        else {
            Activity activity = getActivity();
            if (activity != null)
                ((BaseActivity) activity).setupNote(true, noteList.get(position), position, this);
        }
    }

    /**
     * A note counts as a photo when its text parses to a uri whose path names an existing file, so
     * a photo note whose file was deleted is treated as text.
     */
    private static boolean isPhotoNote(String note) {
        String path = Uri.parse(note).getPath();
        return path != null && new File(path).exists();
    }

    @Override
    public void onDeleteClicked(int position) {
        // Removing shifts every later note up one position before the list is saved again.
        noteList.remove(position);
        eventNoteAdapter.setData(noteList);
        saveNote();
    }


    @Override
    public void onItemClicked(int position) {
        Activity activity = getActivity();

        if (activity != null) {
            // The position indexes listEventProgram, the list the program adapter was built from.
            long programId = listEventProgram.get(position).getId();
            ((BaseActivity) activity).setupEventsProgramView(programId);
        }
    }


    /**
     * The title is changed on the existing note object, which is then put back at the same
     * position and saved.
     */
    public void alertDialog(final Note note, final int position) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());

        alertDialog.setTitle(note.title);
        alertDialog.setMessage(getString(R.string.new_title));
        final EditText input = new EditText(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        note.title = input.getText().toString();

                        // Removing and re-inserting at the same index keeps the note order
                        // unchanged.
                        noteList.remove(position);
                        noteList.add(position, note);

                        saveNote();
                        hideKeyboard();
                    }
                });
        alertDialog.show();

    }

    /**
     * Hides the keyboard left open by the rename dialog, using the window token of the activity's
     * decor view.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }




    @Override
    public void onFavoriteChange(final int position, final boolean isFavorite, final EventElementAdapter.MyViewHolder holder) {
        // Offers undo in a Snackbar; while one is still showing no new one is made, so its action
        // keeps referring to the earlier change. Undo either re-adds the entry or flips the
        // favourite back, depending on onlyFavrite.
        final events_program events_program = eventElementAdapter.getEvents_program(position);

        String message = getString(R.string.event_add_fav);
        String back = getString(R.string.event_back_fav);

        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar
                    .make(view, message, Snackbar.LENGTH_LONG)
                    .setAction(back, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onlyFavrite)
                                eventElementAdapter.addElement(position, events_program, holder);
                            else
                                eventElementAdapter.changeFavorite(position, isFavorite, holder);
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public void setTime(int position, EventElementAdapter.MyViewHolder holder) {
        // Turns the row position into the program entry's id, which the reminder lists store.
        final long id = eventElementAdapter.getEvents_program(position).getId();
        chooseDialog(id, holder);
    }

    public void setBell(EventElementAdapter.MyViewHolder holder, int currentFilter) {
        eventElementAdapter.setBell(holder, currentFilter);
    }

    public void chooseDialog(final long id, final EventElementAdapter.MyViewHolder holder) {
        if (getActivity() != null) {

            // Reads the reminder lists afresh into locals rather than using the fields, so the
            // dialog starts from what is stored now.
            SharedPreferences preferences = getContext().getSharedPreferences(SOAlertMenuManager.TAG, Context.MODE_PRIVATE);
            String temporal_list_fiveMinutes = preferences.getString(SOAlertMenuManager.FIVEMINUTES, "");
            String temporal_list_tenMinutes = preferences.getString(SOAlertMenuManager.TENMINUTES, "");
            String temporal_list_tweentyMinutes = preferences.getString(SOAlertMenuManager.TWEENTYMINUTES, "");


            List<Long> fiveMinutes = getEventsProgramIdListFromJson(temporal_list_fiveMinutes);
            List<Long> tenMinutes = getEventsProgramIdListFromJson(temporal_list_tenMinutes);
            List<Long> tweentyMinutes = getEventsProgramIdListFromJson(temporal_list_tweentyMinutes);

            // The filter index matches getReminderTimeNames() and getTimes(): 0 is no reminder, 1 is
            // five, 2 is ten and 3 is twenty minutes. If an id is in several lists, the first
            // match wins.
            if (fiveMinutes.contains(id))
                currentFilter = 1;
            else if (tenMinutes.contains(id))
                currentFilter = 2;
            else if (tweentyMinutes.contains(id))
                currentFilter = 3;
            else
                currentFilter = 0;

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_set_time)
                    .items(getReminderTimeNames())
                    .itemsCallbackSingleChoice(currentFilter, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The chosen index selects the lead time; for example index 2 passes
                            // 10 minutes and the entry id to the alert manager. setBell then
                            // updates the row icon, and returning true accepts the choice.
                            currentFilter = which;
                            long[] times = getTimes();
                            SOAlertMenuManager.get().update(getContext(), times[currentFilter], id);
                            setBell(holder, currentFilter);
                            return true;
                        }
                    })
                    .positiveText(R.string.dialog_set_time_ok)
                    .show();
        }
    }

    /**
     * Order fixes the dialog index: no reminder, then five, ten and twenty minutes.
     */
    public String[] getReminderTimeNames() {
        return new String[]{getString(R.string.without_notify), getString(R.string.five_minutes), getString(R.string.ten_minutes), getString(R.string.twenty_minutes)};
    }

    /**
     * This must stay index-aligned with getReminderTimeNames(), because the dialog index is used
     * directly here.
     */
    public long[] getTimes() {
        return new long[]{0, 5, 10, 20};
    }


    /**
     * Position -1 adds the note at the top; any other value replaces the note at that position,
     * which must be in range. The note layout is swapped back to the list, the whole list is
     * saved, and showNote rereads it from storage.
     */
    public void saveNote(String title, String note, int id) {
        favoriteLayout.setVisibility(View.VISIBLE);
        noteLayout.setVisibility(View.GONE);

        Note hNote = new Note();
        hNote.title = title;
        hNote.note = note;
        if (noteList == null)
            noteList = new ArrayList<>();
        // For example, position 2 replaces the third note, while -1 pushes every existing note
        // down one place.
        if (id > -1) {
            noteList.remove(id);
            noteList.add(id, hNote);
        } else {
            noteList.add(0, hNote);
        }

        saveNote();
        showNote();


    }


}
