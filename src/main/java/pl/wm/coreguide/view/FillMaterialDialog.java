/*
 * Shows a quest question as a dialog in which the expected answer is typed one character per
 * square. The Builder's init supplies the quest rows, callback, layout and result visuals. show()
 * wires the accept button and, once the layout has a width, wraps the answer into lines that fit
 * and inflates one square per character, keeping the editable ones in editTextList. A single
 * TextWatcher shared by all squares toggles the accept button and moves focus forward or back.
 * Accept normalizes both input and answer and shows a neutral, correct or incorrect result; for
 * the latter two it dismisses after COMPLETED_DELAY and reports through InputSuccessCallback.
 */
package pl.wm.coreguide.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;

/**
 * Dialog in which the answer is filled in letter by letter.
 */
public class FillMaterialDialog extends MaterialDialog implements TextWatcher {

    /**
     * Holds the quest data, callback, activity and the result icons and backgrounds that the
     * dialog reads at run time.
     */
    protected final FillMaterialDialog.Builder mBuilder;
    /**
     * Only the editable letter squares, in reading order; their joined text forms the input. Space
     * and hyphen squares are not in it.
     */
    protected List<EditText> editTextList = new ArrayList<>();
    protected TextView result;
    protected Button acceptButton;

    /**
     * Milliseconds between showing the correct or incorrect result and dismissing the dialog.
     */
    protected long COMPLETED_DELAY = 500;

    protected FillMaterialDialog(FillMaterialDialog.Builder builder) {
        super(builder);
        this.mBuilder = builder;
    }

    public quests_questions getQuestion() {
        return mBuilder.question;
    }

    public quests_answers getAnswer() {
        return mBuilder.answer;
    }

    public Activity getActivity() {
        return mBuilder.activity;
    }

    @Override
    public void show() {

        // Without an activity there is no inflater for the squares, so the dialog isn't shown.
        if (getActivity() == null) {
            return;
        }

        // Reset before the squares are rebuilt in the posted runnable below.
        editTextList.clear();

        // The layout set by Builder.init; it must contain result, button_accept and squaresLayout.
        final View parent = getCustomView();

        result = (TextView) parent.findViewById(R.id.result);
        acceptButton = (Button) parent.findViewById(R.id.button_accept);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Stays NEUTRAL while any square is empty; then only the neutral icon and
                // background are shown and the dialog stays open.
                Type type = Type.NEUTRAL;

                if (areFieldsFilled()) {
                    if (isInputCorrect()) {
                        type = Type.CORRECT;
                    } else {
                        type = Type.INCORRECT;
                    }
                }


                FillMaterialDialog.this.result.setText(getIcon(type));
                FillMaterialDialog.this.result.setBackgroundResource(getDrawable(type));

                if (type == Type.CORRECT) {
                    // Hiding the button prevents a second press during the delay; onSuccess
                    // receives the question and the answer row's id.
                    v.setVisibility(View.GONE);
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FillMaterialDialog.this.dismiss();

                            if (getInputSuccessCallback() != null) {
                                getInputSuccessCallback().onSuccess(getQuestion(), getAnswer().getId());
                            }
                        }
                    }, COMPLETED_DELAY);
                } else if (type == Type.INCORRECT) {
                    // onFailure also receives the input in normalized form: upper-case ASCII
                    // without accents.
                    v.setVisibility(View.GONE);
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FillMaterialDialog.this.dismiss();

                            if (getInputSuccessCallback() != null) {
                                getInputSuccessCallback().onFailure(getQuestion(), getAnswer().getId(), getNormalizedString(getInputFromSquares()));
                            }
                        }
                    }, COMPLETED_DELAY);
                }
            }
        });

        // Posted so that it runs after layout, when parent.getWidth() is known.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 40 px square with 2 px margins takes 44; paddings of 16 and 8 give 2
                // * 24 = 48; a 320 px wide view leaves 272, so 272 / 44 = 6 letters per line.
                int squareWith = (int) (getContext().getResources().getDimension(R.dimen.quest_square_size) + 2 *
                        getContext().getResources().getDimension(R.dimen.quest_square_margin));
                int horizontalPadding = 2 * (int) (getContext().getResources().getDimension(R.dimen.quest_dialog_horizontal_padding) + getContext().getResources().getDimension(R.dimen.quest_dialog_squares_padding));

                int maxWidth = parent.getWidth() - horizontalPadding;
                int lettersInLine = maxWidth / squareWith;

                LinearLayout squaresLayout = (LinearLayout) parent.findViewById(R.id.squaresLayout);

                // Empty squares hold a tab as a placeholder. A deletion (empty source) becomes a
                // tab, and whitespace-only input becomes one space; areFieldsFilled treats both as
                // empty.
                InputFilter spaceChanger = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.length() == 0) {
                            source = "\t";
                        } else if (source.toString().trim().length() == 0) {
                            source = " ";
                        }
                        return source;
                    }
                };

                // Line breaks come from the expected answer, so the squares mirror its words; a
                // long word broken across lines gets a hyphen square at the break.
                for (String part : splitToLines(getAnswer().getAnswer(), lettersInLine)) {
                    if (part.length() == 0) {
                        continue;
                    }

                    LinearLayout horizontal = new LinearLayout(getContext());

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.WRAP_CONTENT);

                    horizontal.setLayoutParams(p);
                    horizontal.setOrientation(LinearLayout.HORIZONTAL);
                    for (char single : part.toUpperCase().toCharArray()) {
                        View child = getActivity().getLayoutInflater().inflate(R.layout.dialog_quest_square, null);

                        EditText charView = (EditText) child.findViewById(R.id.letter);
                        // Filters run in order: placeholder handling, upper-casing, then a
                        // one-character limit. The same watcher serves every square and works from
                        // focus, not from which field changed.
                        charView.setFilters(new InputFilter[]{spaceChanger, new InputFilter.AllCaps(), new InputFilter.LengthFilter(1)});
                        charView.addTextChangedListener(FillMaterialDialog.this);

                        // INVISIBLE keeps a space's width in the row. A hyphen shows as fixed text
                        // on a transparent background and stays out of editTextList, matching
                        // isInputCorrect, which drops spaces and hyphens from the answer. Any
                        // other character, digits included, becomes a letter square.
                        if (Character.isWhitespace(single)) {
                            charView.setVisibility(View.INVISIBLE);
                        } else if (single == '-') {
                            charView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                            charView.setText(Character.toString(single));
                        } else {
                            editTextList.add(charView);
                        }

                        horizontal.addView(child);
                    }

                    squaresLayout.addView(horizontal);
                }


                // Every letter square starts with the tab placeholder, so the accept button stays
                // hidden until all squares are filled.
                for (EditText single : editTextList) {
                    single.setText("\t");
                }

                // Requires at least one letter square; an answer made only of spaces and hyphens
                // leaves the list empty, and get(0) throws.
                EditText first = editTextList.get(0);
                first.requestFocus();

                EditText last = editTextList.get(editTextList.size() - 1);
                // The last square shows a Done key instead of Next.
                last.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        });
        // Opens the keyboard together with the dialog, before the squares exist.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    /**
     * Greedy word wrap. Words, split on runs of whitespace, are joined into a line with single
     * spaces while the line fits maxWidth, and a word longer than maxWidth is cut into chunks of
     * maxWidth - 1 characters plus "-". With maxWidth 6, "AB CD EFGH" gives "AB CD" and "EFGH",
     * and "ABCDEFGHIJK" gives "ABCDE-" and "FGHIJK". Requires a maxWidth of at least 2, since at 1
     * the chunk loop never shortens the word.
     */
    private ArrayList<String> splitToLines(String text, int maxWidth) {

        ArrayList<String> result = new ArrayList<>();

        String[] split = text.split("\\s+");

        String line = "";
        for (String word : split) {
            int missing = maxWidth - line.length();

            // missing equals maxWidth only while the line is still empty, so the word needs no
            // leading space.
            if (missing == maxWidth) {
                if (word.length() <= missing) {
                    line += word;
                } else {
                    while (word.length() > maxWidth) {
                        result.add(word.substring(0, maxWidth - 1) + "-");
                        word = word.substring(maxWidth - 1);
                    }

                    line = word;
                }

            } else {
                // The word must fit together with its separating space, hence missing - 1.
                if (word.length() <= missing - 1) {
                    line += " " + word;
                } else {
                    // line is full
                    result.add(line);

                    if (word.length() <= maxWidth) {
                        line = word;
                    } else {
                        while (word.length() > maxWidth) {
                            result.add(word.substring(0, maxWidth - 1) + "-");
                            word = word.substring(maxWidth - 1);
                        }

                        line = word;
                    }

                }
            }
        }

        // Keeps the last partial line; an answer made only of whitespace yields an empty list.
        if (!line.isEmpty()) {
            result.add(line);
        }


        return result;
    }

    public boolean isInputCorrect() {

        // Both sides go through getNormalizedString, so accents and Ł don't have to be typed
        // exactly.
        String input = getNormalizedString(getInputFromSquares());
        // The input holds only letter squares, so whitespace and hyphens are stripped from the
        // answer before comparing.
        String answer = getNormalizedString(getAnswer().getAnswer().replaceAll("[\\s-]+", ""));

        // Debug log of the raw and normalized input and answer.
        Log.d("FillMaterialDialog", getInputFromSquares() + " = " + input + ", " + getAnswer().getAnswer() + " = " + answer);

        // Unfilled squares hold tabs, which survive normalization, so an incomplete input never
        // matches.
        return input.equalsIgnoreCase(answer);
    }

    private String getNormalizedString(String input) {
        // Ł is replaced by hand because it has no Unicode decomposition, so NFD alone wouldn't
        // strip it; NFD then separates the other accents, which the non-ASCII filter removes.
        // Example: "Łódź" becomes "ŁÓDŹ", then "LÓDŹ", then "LODZ".
        return Normalizer.normalize(input.toUpperCase().replaceAll("Ł", "L"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    private boolean areFieldsFilled() {
        // trim counts the tab and space placeholders as empty; with no letter squares this returns
        // true.
        for (EditText single : editTextList) {
            if (single.getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    private EditText getCurrentFocusView() {
        // Checks only letter squares; returns null when focus is elsewhere.
        for (EditText text : editTextList) {
            if (text.isFocused()) {
                return text;
            }
        }

        return null;
    }

    private String getInputFromSquares() {

        // Joins the letter squares in reading order, without spaces or hyphens.
        String result = "";

        for (EditText single : editTextList) {
            result += single.getText().toString();
        }

        return result;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.
                    getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private InputSuccessCallback getInputSuccessCallback() {
        return mBuilder.successCallback;
    }

    /**
     * Debug logging only, here and in onTextChanged; nothing else reacts before or during the
     * change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("beforeTextChanged", s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("onTextChanged", s.toString());
    }

    /**
     * Shared by every square. It shows the accept button only when all squares are filled, then
     * moves focus: a tab (a deleted letter) steps back and any other text steps forward. With
     * focus on index 2 of 5, typing moves to 3 and deleting moves to 1; typing in the last square
     * clears focus and hides the keyboard. acceptButton must be set before any square changes,
     * which show does before posting the square creation.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.d("afterTextChanged", s.toString());

        acceptButton.setVisibility(areFieldsFilled() ? View.VISIBLE : View.GONE);

        EditText focused = getCurrentFocusView();
        if (focused != null) {
            int index = editTextList.indexOf(focused);

            if (s.toString().equals("\t")) {
                index--;
            } else {
                index++;
            }

            if (index >= 0 && index < editTextList.size()) {
                EditText nextField = editTextList.get(index);
                nextField.requestFocus();
            } else {
                focused.clearFocus();
                hideKeyboard();
            }
        }
    }

    private String getIcon(Type type) {
        switch (type) {
            case NEUTRAL:
                return mBuilder.iconNeutral;
            case CORRECT:
                return mBuilder.iconCorrect;
            case INCORRECT:
                return mBuilder.iconIncorrect;
        }

        // The trailing return satisfies the compiler, which doesn't treat a switch over an enum as
        // exhaustive; the same holds in getDrawable.
        return mBuilder.iconNeutral;
    }

    private int getDrawable(Type type) {
        switch (type) {
            case NEUTRAL:
                return mBuilder.fillNeutral;
            case CORRECT:
                return mBuilder.fillCorrect;
            case INCORRECT:
                return mBuilder.fillIncorrect;
        }

        return mBuilder.fillNeutral;
    }

    /**
     * Outcome of an accept press: CORRECT and INCORRECT close the dialog after the delay, while
     * NEUTRAL leaves it open.
     */
    private enum Type {
        CORRECT, INCORRECT, NEUTRAL;
    }

    /**
     * A callback used for regular input validation.
     */
    public interface InputSuccessCallback {

        /**
         * answerId is the id of the answer row given to the Builder.
         */
        void onSuccess(quests_questions question, long answerId);

        void onFailure(quests_questions question, long answerId, String input);

    }

    /**
     * Carries the quest rows, callback and result visuals into the dialog; init must be called
     * before build so that the custom layout and visuals are set.
     */
    public static class Builder extends MaterialDialog.Builder {

        protected Activity activity;
        protected quests_points point;
        protected quests_questions question;
        protected quests_answers answer;

        protected InputSuccessCallback successCallback;

        protected int fillCorrect;
        protected int fillIncorrect;
        protected int fillNeutral;

        protected String iconCorrect;
        protected String iconIncorrect;
        protected String iconNeutral;

        public Builder(Activity context) {
            super(context);
            this.activity = context;
        }

        /**
         * Sets the quest data and callback, stops touches outside from cancelling, and turns off
         * the library's automatic dismissal so the accept handler controls closing. It uses the
         * fill layout without a scroll wrapper. Icons and backgrounds default to the quest fill
         * resources.
         */
        public FillMaterialDialog.Builder init(quests_points point, quests_questions question,
                                               quests_answers answer, InputSuccessCallback callback) {

            setQuestData(point, question, answer);
            inputSuccessCallback(callback);
            canceledOnTouchOutside(false);
            autoDismiss(false);
            customView(R.layout.dialog_quest_question_fill, false);

            fillCorrect = R.drawable.quest_fill_result_correct;
            fillIncorrect = R.drawable.quest_fill_result_incorrect;
            fillNeutral = R.drawable.quest_fill_result_neutral;

            iconCorrect = getContext().getString(R.string.icon_quest_fill_correct);
            iconIncorrect = getContext().getString(R.string.icon_quest_fill_incorrect);
            iconNeutral = getContext().getString(R.string.icon_quest_fill_neutral);

            return this;
        }

        public FillMaterialDialog.Builder setQuestData(quests_points point, quests_questions question,
                                                       quests_answers answer) {
            this.point = point;
            this.question = question;
            this.answer = answer;
            return this;
        }

        public FillMaterialDialog.Builder inputSuccessCallback(InputSuccessCallback successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        @UiThread
        @Override
        public FillMaterialDialog build() {
            // The dialog keeps this builder and reads its fields while showing, so later changes
            // to the builder are visible to it.
            return new FillMaterialDialog(this);
        }
    }
}
