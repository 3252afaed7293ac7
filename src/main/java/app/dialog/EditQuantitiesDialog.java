/*
 * Lists the stored glass sizes and lets the user add new ones without closing the dialog. The list
 * starts as a split of the comma-separated string from AppPrefs. Adding a size validates it like
 * the single-size dialog and posts CUSTOM_GLASS_ADDED on the EventBus, but leaves the visible list
 * untouched. While started, the dialog observes the same bus, inserting or removing rows when
 * QUANTITY_LIST_UPDATED or CUSTOM_GLASS_DELETED arrives and resizing the RecyclerView after each
 * change. eventBus is assigned in onCreateDialog, which must run before the observer registration
 * in onStart.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.drive.adapter.QuantityAdapter;
import app.events.KeyValue;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EditQuantitiesDialog extends AppCompatDialogFragment implements Observer {

    public RecyclerView quantitiesRecyclerView;

    /**
     * Handed to QuantityAdapter at creation. update() changes this list in place and then notifies
     * the adapter of the exact position affected.
     */
    public List<String> quantities;
    public QuantityAdapter quantitiesAdapter;

    public EditText addQuantityEditText;
    public ImageButton saveQuantityButton;

    public AppPrefs settings;
    public EventBus eventBus;

    /**
     * Static and shared by all instances; the confirm button is the only place in this class that
     * writes it.
     */
    public static boolean dialogActive;

    public class EditQuantitiesEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // toggleSoftInput flips the keyboard state, so a keyboard that is up while the
                // user types is hidden.
                toggleKeyboard(EditQuantitiesDialog.this, v.getContext());
                addQuantity(EditQuantitiesDialog.this, v);
                // Emptying the field after every attempt also fires the text watcher, which hides
                // the save button again.
                addQuantityEditText.setText("");
            }
            return true;
        }
    }

    public class EditQuantitiesAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            toggleKeyboard(EditQuantitiesDialog.this, v.getContext());
            addQuantity(EditQuantitiesDialog.this, v);
            addQuantityEditText.setText("");
        }
    }

    public class EditQuantitiesConfirmListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any text left in the field is submitted before closing, and the dialog closes
            // whether or not that submission passes its checks.
            addQuantity(EditQuantitiesDialog.this, v);
            dialogActive = false;
            dismiss();
        }
    }

    public class EditQuantitiesTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The save button is shown only while the field holds at least one character.
            if (addQuantityEditText.getText().toString().equals("")) {
                saveQuantityButton.setVisibility(View.GONE);
            } else {
                saveQuantityButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public static void toggleKeyboard(EditQuantitiesDialog editQuantitiesDialog, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With SHOW_IMPLICIT the input method shows the keyboard if it is hidden and hides it if
        // it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Uses the same validation chain as the single-size dialog, but success neither clears the
     * field nor dismisses. Callers clear the text, and the dialog stays open for more entries.
     * Rejections show a 1.5 second Snackbar on v.
     */
    public static void addQuantity(EditQuantitiesDialog dialog, View v) {
        boolean isNumber = false;
        String glassSizeString = dialog.addQuantityEditText.getText().toString();
        if (glassSizeString != null && !glassSizeString.isEmpty()) {
            char[] stringChars = glassSizeString.toCharArray();
            for (char glassSize : stringChars) {
                isNumber = Character.isDigit(glassSize);
                if (isNumber) {
                    break;
                }
            }
        }

        if (isNumber) {
            try {
                int glassSize = Integer.parseInt(dialog.addQuantityEditText.getText().toString());

                // Metric sizes run from 10 to 5000 inclusive, so a metric 7 is rejected and 330
                // accepted. Imperial sizes run from 1 to the ounce conversion of 5000 ml.
                int lowerLimit = dialog.settings.isMetric() ? 10 : 1;
                int upperLimit = !dialog.settings.isMetric() ? dialog.settings.mlToOunces(5000) :
                        5000;

                if (glassSize < lowerLimit || glassSize > upperLimit) {
                    Snackbar.make(v,
                            dialog.getString(R.string.value_exceeded_allowed_number_error),
                            1500).show();

                } else {
                    //check if the glass size already exists
                    if (QuantityHelper.containsQuantity(dialog.settings.getQuantities(), dialog.addQuantityEditText.getText().toString(), dialog.settings)) {

                        Snackbar.make(v,
                                dialog.getString(R.string.cup_exist_error),
                                1500).show();

                    } else {
                        // The text is published as typed through the bus this dialog also observes
                        // from onStart().
                        dialog.eventBus.notifyObservers(new KeyValue(
                                "com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_ADDED",
                                dialog.addQuantityEditText.getText().toString()
                        ));

                        dialog.saveQuantityButton.setVisibility(View.GONE);
                    }
                }
            } catch (NumberFormatException numberFormatException) {
                Snackbar.make(v,
                        dialog.getString(R.string.value_exceeded_allowed_number_error),
                        1500).show();
            }

        } else {
            Snackbar.make(v,
                    dialog.getString(R.string.value_not_written_error),
                    1500).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with deleteObserver in onStop(). Without the removal, a closed dialog would keep
        // receiving list events.
        eventBus.addObserver(this);
    }

    @Override
    public void onStop() {
        eventBus.deleteObserver(this);

        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_edit_quantities, null);
        settings = AppPrefs.getInstance(getContext());
        // Must be set here because onStart registers this instance on it.
        eventBus = EventBus.getInstance();

        (dialogLayout.findViewById(R.id.button_positive)).setOnClickListener(new EditQuantitiesConfirmListener());

        quantities = new ArrayList<>();
        quantitiesRecyclerView = dialogLayout.findViewById(R.id.quantities_recycler_view);
        quantitiesRecyclerView.setLayoutManager(new LinearLayoutManager(dialogLayout.getContext(), RecyclerView.VERTICAL, false));

        String glassString = settings.getQuantities();
        if (glassString != null && !glassString.equals("")) {
            String[] glassArray = glassString.split(",");
            quantities.clear();

            List<String> glassList = Arrays.asList(glassArray);
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the add and remove
            // calls in update() would throw UnsupportedOperationException on it. A stored
            // "100,250,500" yields three rows; a null or empty string leaves the list empty.
            quantities = new ArrayList<>(glassList);
        }

        quantitiesAdapter = new QuantityAdapter(quantities);
        quantitiesRecyclerView.setAdapter(quantitiesAdapter);

        addQuantityEditText = dialogLayout.findViewById(R.id.add_quantity_edit_text);
        addQuantityEditText.setOnEditorActionListener(new EditQuantitiesEditorActionListener());
        addQuantityEditText.addTextChangedListener(new EditQuantitiesTextWatcher());

        saveQuantityButton = dialogLayout.findViewById(R.id.quantity_save_button);
        saveQuantityButton.setOnClickListener(new EditQuantitiesAddClickListener());
        // Starts hidden because the field starts empty and the watcher reacts only to later edits.
        saveQuantityButton.setVisibility(View.GONE);

        // Sized once before the dialog is built, then again after every insertion or removal.
        updateListHeight();

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // use the inflated layout as the dialog's custom view
        builder.setView(dialogLayout);

        return builder.create();
    }

    public final void updateListHeight() {
        // One row is taken as 52 dp converted to pixels for the current density and rounded to a
        // whole pixel.
        int efficientItemHeight = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                52,
                getResources().getDisplayMetrics()
        ));

        // In portrait at a density of 2.0 a row is 104 px, so three sizes give a 312 px list. Any
        // count above five caps the list at 520 px, and the list scrolls beyond that.
        int wrapHeight = quantities.size() * efficientItemHeight;
        int matchHeight = efficientItemHeight * 5;

        // in landscape the list takes a fixed share of the screen height
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape ignores the item count: on a 1000 px tall screen both heights become 420
            // px.
            wrapHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.42);
            matchHeight = wrapHeight;
        }

        // Above five items, the five-row or landscape height is written into the existing params.
        // Otherwise the count-based height is applied through setLayoutParams.
        if (quantities.size() > 5) {
            quantitiesRecyclerView.getLayoutParams().height = matchHeight;
        } else {
            ViewGroup.LayoutParams params = quantitiesRecyclerView.getLayoutParams();
            params.height = wrapHeight;
            quantitiesRecyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every bus event arrives here. Keys other than the two below are ignored, and the type of
        // the value depends on the key.
        KeyValue keyValue = (KeyValue) arg;
        String stringValue;
        int index;
        switch (keyValue.key) {
            case "com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_DELETED":
                // The value is the row index to drop; -1 means there is nothing to remove.
                if ((int) keyValue.value != -1) {
                    index = (int) keyValue.value;

                    quantities.remove(index);
                    quantitiesAdapter.notifyItemRemoved(index);

                    updateListHeight();
                }
                break;
            case "com.lannero.drinkwaterreminder.util.QUANTITY_LIST_UPDATED":
                stringValue = (String) keyValue.value;

                // The insertion point is the value's position in the stored comma-separated
                // string, so the visible rows follow the stored order. For stored "100,250,500"
                // and value "250", the loop stops with glassSizeIndex 2 and the row goes in at
                // index 1.
                String glassString = settings.getQuantities();
                index = 0;
                int glassSizeIndex = 0;
                if (glassString != null && !glassString.equals("")) {
                    String[] glassArray = glassString.split(",");
                    index = 0;
                    glassSizeIndex = 0;
                    for (String glassElement : glassArray) {
                        glassSizeIndex = index + 1;
                        index++;
                        if (glassElement.equals(stringValue)) {
                            break;
                        }
                    }
                }

                quantities.add(glassSizeIndex - 1, stringValue);

                quantitiesAdapter.notifyItemInserted(glassSizeIndex - 1);

                // Scrolls to the new row so it is visible even when the list already exceeds its
                // height cap.
                quantitiesRecyclerView.getLayoutManager().smoothScrollToPosition(quantitiesRecyclerView, null,
                        glassSizeIndex - 1);

                updateListHeight();
                break;
        }
    }
}
