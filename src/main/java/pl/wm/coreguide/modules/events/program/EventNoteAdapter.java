/*
 * Binds notes to rows that show a title, a date and, when the note text is the URI of an existing
 * file, a photo loaded with Glide. Each row has a dots control that slides the row content
 * sideways to reveal edit, share and delete buttons. openHolder tracks the row whose menu was last
 * toggled, so opening another row closes it first. Taps are passed to the OnItemClicked listener
 * with the position captured at bind time. The adapter keeps its own copy of the notes, which
 * setData replaces wholesale.
 */
package pl.wm.coreguide.modules.events.program;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;

public class EventNoteAdapter extends RecyclerView.Adapter<EventNoteAdapter.MyViewHolder> {

    /**
     * The adapter's own list: the constructor and setData copy elements into it, so later changes
     * to the caller's list are not seen until the next setData.
     */
    private List<Note> noteList = new ArrayList<>();
    private EventNoteAdapter.OnItemClicked itemClicked;
    /**
     * Holder whose sub-menu was last toggled by its dots; cleared when that holder is rebound to
     * another note.
     */
    private EventNoteAdapter.MyViewHolder openHolder;

    public EventNoteAdapter(List<Note> noteList, EventNoteAdapter.OnItemClicked itemClicked) {
        this.noteList.addAll(noteList);
        this.itemClicked = itemClicked;
    }

    /**
     * A null argument leaves the adapter empty; every row is then rebound.
     */
    public void setData(List<Note> noteList){
        if(this.noteList != null){
            this.noteList.clear();
            if(noteList != null){
                this.noteList.addAll(noteList);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public EventNoteAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elememtView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_note, parent, false);
        return new EventNoteAdapter.MyViewHolder(elememtView);
    }

    @Override
    public void onBindViewHolder(final EventNoteAdapter.MyViewHolder holder, final int position) {
        Note note = noteList.get(position);
        holder.setElement(note);
        // Holders are recycled, so the slide state is reset: a recycled open holder stops being
        // tracked, any running animation is cancelled, the row returns to 0 and isShown is
        // cleared.
        if(openHolder == holder){
            openHolder = null;
        }
        holder.fullLayout.animate().cancel();
        holder.fullLayout.setTranslationX(0);
        holder.isShown = false;
        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position bound here; notifyDataSetChanged after setData rebinds the
                // rows and refreshes it.
                itemClicked.onNoteClicked(position);
            }
        });
        final MyViewHolder currentHolder = holder;
        holder.dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes a different open row first; openHolder then points at this row even when
                // the toggle has just closed it.
                if(openHolder != null && openHolder != currentHolder){
                    openHolder.hideSubMenu();
                }
                currentHolder.showOrHide();
                openHolder = currentHolder;
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked.onEditClicked(position);
                // The sub-menu is closed after each action so the row slides back.
                holder.hideSubMenu();
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked.onShareClicked(position);
                holder.hideSubMenu();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked.onDeleteClicked(position);
                holder.hideSubMenu();
            }
        });
    }


    @Override
    public int getItemCount() {
        return noteList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title, date, dots;
        private ImageView photo;
        private LinearLayout dotsLayout, textLayout, fullLayout;
        private RelativeLayout noteLayout;
        private MaterialRippleLayout ripple;
        private Button edit, share, delete;
        private LinearLayout sub_la;
        private boolean isShown;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_note);
            date = (TextView) view.findViewById(R.id.date_note);
            dots = (TextView) view.findViewById(R.id.dots);
            photo = (ImageView) view.findViewById(R.id.note_photo);
            dotsLayout = (LinearLayout) view.findViewById(R.id.dots_layout);
            noteLayout = (RelativeLayout) view.findViewById(R.id.note_layout);
            ripple = (MaterialRippleLayout) view.findViewById(R.id.ripple);
            edit = (Button) view.findViewById(R.id.edit);
            share = (Button) view.findViewById(R.id.share);
            delete = (Button) view.findViewById(R.id.delete);
            textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
            fullLayout = (LinearLayout) view.findViewById(R.id.full_layout);
        }

        public void setElement(Note note) {
            title.setText(note.title);
            date.setText(note.date);
            date.setLineSpacing(0, 1.2f);
            try {
                // note.note is read as a file URI. A malformed or non-file URI throws, and so does
                // a null string in URI.create; each case is caught below and shows no photo.
                File file = new File(URI.create(note.note));
                if (file.exists()) {
                    photo.setVisibility(View.VISIBLE);
                    Glide.with(photo.getContext()).load(file).into(photo);
                } else {
                    photo.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                photo.setVisibility(View.GONE);
            }
        }

        public void showOrHide(){
            if(isShown){
                hideSubMenu();
            } else{
                showSubMenu();
            }
        }

        public void hideSubMenu() {
            fullLayout.animate().translationX(0).setDuration(200);
            isShown = false;
        }

        public void showSubMenu() {
            // three buttons of the edit button's width
            int editWidth = edit.getWidth();
            // getWidth is 0 before layout, in which case the row does not move although isShown
            // becomes true. Example: 80 px buttons give a 240 px slide.
            int showWidth = editWidth + editWidth + editWidth;
            fullLayout.animate().translationX(showWidth).setDuration(200);
            isShown = true;
        }


    }

    /**
     * Implemented by the screen that hosts the list; each method gets the adapter position of the
     * tapped row.
     */
    public interface OnItemClicked {
        void onNoteClicked(int position);

        void onEditClicked(int position);

        void onShareClicked(int position);

        void onDeleteClicked(int position);
    }
}
