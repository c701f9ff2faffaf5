/*
 * Shows a single note, read-only or in an editable form, and hands the edited title and text back
 * to the target fragment, which is cast to EventElementFavoriteFragment. newInstance packs create
 * mode, title, content and id into the arguments; onCreate reads them, and onCreateView binds the
 * views and then picks a layout. Tapping the shown title or text switches to the editable form,
 * adds the save item to the menu kept from onCreateOptionsMenu and clears savedNote. Back presses
 * are held while savedNote is false and either field differs from the original, and a dialog asks
 * whether to save first.
 */
package pl.wm.coreguide.modules.events.program;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URI;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;

public class EventNoteFragment extends SODrawerBaseFragment {
    public static final String TAG = "EventNoteFragment";
    public static final String CREATE_NOTE = "EventNoteFragment.CREATE_NOTE";
    public static final String TITLE_NOTE = "EventNoteFragment.TITLE_NOTE";
    public static final String CONTENT_NOTE = "EventNoteFragment.CONTENT_NOTE";
    public static final String ID = "EventNoteFragment.ID";
    /**
     * Item id of the save action, matched in onOptionsItemSelected.
     */
    private static final int MENU_ITEM = 401;
    private boolean createNote;
    private String stitle;
    private String scontent;
    /**
     * Note id passed back with the saved text; below 0 means a new note, and setCreateNoteLayout
     * then starts with empty fields.
     */
    private int id;
    private RelativeLayout showNoteLayout;
    private RelativeLayout createNoteLayout;
    private TextView showTitle;
    private EditText title;
    private TextView showNote;
    private EditText note;
    /**
     * Captured in onCreateOptionsMenu so setEditNote can add the save item later.
     */
    private Menu menu;
    /**
     * False while edits may be unsaved; onBackPressed prompts only when it is false.
     */
    private boolean savedNote = true;
    private ImageView notePhoto;

    public static EventNoteFragment newInstance(boolean create, Note note, int id){
        EventNoteFragment result = new EventNoteFragment();
        // Without a note both strings stay empty rather than null, so onBackPressed can compare
        // them with the field texts.
        String stitle = "";
        String scontent = "";
        if(note != null){
            stitle = note.title;
            // The note text doubles as the photo source: setupViews tries to open it as a file
            // URI.
            scontent = note.note;
        }
        Bundle args = new Bundle(4);
        args.putBoolean(CREATE_NOTE, create);
        args.putString(TITLE_NOTE, stitle);
        args.putString(CONTENT_NOTE, scontent);
        args.putInt(ID, id);
        result.setArguments(args);
        return result;
    }

    public static EventNoteFragment newInstance(){
        // New note: create mode with id -1, so the form starts blank.
        return newInstance(true, null, -1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            createNote = getArguments().getBoolean(CREATE_NOTE);
            stitle = getArguments().getString(TITLE_NOTE);
            scontent = getArguments().getString(CONTENT_NOTE);
            id = getArguments().getInt(ID, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_note, container, false);
        bind(view);
        setupViews();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so no earlier items remain; the save item is shown at once only in create
        // mode.
        menu.clear();
        this.menu = menu;
        if (createNote) {
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM, R.string.toolbar_action_map_settings, SOFont.Icon.sod_save);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM) {
            saveNote();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveNote(){
        String stitle = title.getText().toString();
        String snote = note.getText().toString();
        hideKeyboard();
        // An empty title is rejected with a toast and nothing is saved.
        if(!stitle.equals("")){
            // With no target fragment nothing happens beyond hiding the keyboard.
            if(getTargetFragment() != null){
                menu.clear();
                // Set before onBackPressed so this fragment's own back check does not prompt
                // again.
                savedNote = true;
                // Navigates back first, then passes the title, text and id to the target's
                // saveNote.
                getActivity().onBackPressed();
                ((EventElementFavoriteFragment)getTargetFragment()).saveNote(stitle, snote, id);
            }
        } else {
            Toast toast = Toast.makeText(getContext(), getString(R.string.empty_title), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void bind(View v) {
        createNoteLayout = (RelativeLayout) v.findViewById(R.id.create_note_layout);
        showNoteLayout = (RelativeLayout) v.findViewById(R.id.show_note_layout);
        showTitle = (TextView) v.findViewById(R.id.show_title);
        showNote = (TextView) v.findViewById(R.id.show_note_contents);
        title = (EditText) v.findViewById(R.id.note_title);
        note = (EditText) v.findViewById(R.id.note_contents);
        notePhoto = (ImageView) v.findViewById(R.id.note_photo);
    }

    public void setupViews() {
        try {
            // Anything that cannot be opened as an existing file hides the photo.
            File file = new File(URI.create(scontent));
            if (file.exists()) {
                notePhoto.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(file).into(notePhoto);
            } else {
                notePhoto.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            notePhoto.setVisibility(View.GONE);
        }
        if (createNote) {
            setCreateNoteLayout();
        } else {
            setShowNoteLayout();
        }
        // Both read-only views get edit listeners even in create mode, where they are hidden.
        setEditNote(showNote);
        setEditNote(showTitle);
    }

    public void setEditNote(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditNote();
                // The title can take focus at once. The note's focus is posted so it runs after
                // the focus request that setCreateNoteLayout posts for existing notes, which
                // leaves the note field focused.
                if(v == showTitle){
                    title.requestFocus();
                    showKeyboard(title);
                }
                if(v == showNote){
                    note.post(new Runnable() {
                        @Override
                        public void run() {
                            note.requestFocus();
                            showKeyboard(note);
                        }
                    });
                }
            }
        });
    }

    private void setEditNote(){
        savedNote = false;
        // Adds the item to the menu captured in onCreateOptionsMenu, so that menu must exist
        // before the first tap.
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM, R.string.toolbar_action_map_settings, SOFont.Icon.sod_save);
        setCreateNoteLayout();
        // Set after setCreateNoteLayout, which clears both fields for a new note, so the original
        // texts are restored in either case.
        title.setText(stitle);
        note.setText(scontent);
    }

    private void setShowNoteLayout(){
        showNoteLayout.setVisibility(View.VISIBLE);
        createNoteLayout.setVisibility(View.GONE);
        showTitle.setText(stitle);
        showNote.setText(scontent);
    }

    private void setCreateNoteLayout(){
        showNoteLayout.setVisibility(View.GONE);
        createNoteLayout.setVisibility(View.VISIBLE);
        savedNote=false;
        // Existing notes open prefilled, with the title focused and the keyboard shown; the
        // request is posted so it runs after the current message finishes.
        if(id<0) {
            title.setText("");
            note.setText("");
        } else {
            title.setText(stitle);
            note.setText(scontent);
            title.post(new Runnable() {
                @Override
                public void run() {
                    title.requestFocus();
                    showKeyboard(title);
                }
            });
        }
    }



    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field holds
        // focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks the input method to show itself; it may decline.
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void AlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        if (title != null) ;
        String positiveText = getString(R.string.yes);
        String negativeText = getString(R.string.no);
        builder.setMessage(getString(R.string.save_note))
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "No" discards the edits: savedNote is set so the next back press passes
                        // through onBackPressed.
                        savedNote = true;
                        getActivity().onBackPressed();
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "Yes" goes through saveNote, so an empty title still only shows the
                        // toast and the screen stays open.
                        saveNote();
                    }
                });
        builder.show();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return "Notatka";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the dialog is up; false lets the host
        // handle it.
        if(!savedNote){
            // Example: an existing note titled "A", edited to "AB" while savedNote is false,
            // differs from stitle and shows the dialog.
            if(!stitle.equals(title.getText().toString()) || !scontent.equals(note.getText().toString())){
                AlertDialog();
                return true;
            }
        }
        return false;
    }
}
