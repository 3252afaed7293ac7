/*
 * Manages the comma-separated list of saved drink amounts from AppPrefs.getQuantities, which holds
 * millilitres and is converted to ounces only for display. addQuantity and removeQuantityAt parse
 * the list, sort it numerically and rejoin it into a new string for the caller to store. The
 * lookup helpers turn indexes into labels and labels back into indexes, treating the slot after
 * the last saved amount as an "add new" button. The measure-unit string chooses between the
 * European and American unit labels.
 */
package app.backup;

import android.content.Context;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class QuantityHelper {
    /**
     * Parses a millilitre amount and prints it using the current default locale, converted to
     * ounces for non-metric users; "300" gives "300" or "10".
     */
    public static String formatQuantity(AppPrefs prefs, String quantity) {
        return String.format(Locale.getDefault(), "%d", prefs.isMetric() ? Integer.parseInt(quantity) : prefs.mlToOunces(Integer.parseInt(quantity)));
    }

    /**
     * The position indexes the list as stored, before sorting; -1 removes nothing but still sorts,
     * so "300,100,200" becomes "100,200,300", while removing index 0 from "100,200,300" gives
     * "200,300".
     */
    public static String removeQuantityAt(String listOfQuantities, int position) {
        String[] array = listOfQuantities.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));

        if (position != -1)
            list.remove(position);

        ArrayList<Integer> numericList = new ArrayList<>();
        for (String numericQuantity : list)
            numericList.add(Integer.parseInt(numericQuantity));

        Collections.sort(numericList);

        StringBuilder builder = new StringBuilder();
        for (Iterator<Integer> iterator = numericList.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next());
            if (iterator.hasNext())
                builder.append(",");
        }

        return builder.toString();
    }

    /**
     * An empty string counts as 0 because splitting "" returns one empty element, which would
     * otherwise count as 1.
     */
    public static int countQuantities(String listOfQuantities) {
        if (listOfQuantities.isEmpty())
            return 0;

        String[] array = listOfQuantities.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));

        return list.size();
    }

    /**
     * part 1 returns the text before ", " in the label, part 2 the text after, and any other value
     * the whole label; only the exact string "kg, ml" selects the European label.
     */
    public static String getMeasureUnitLabel(Context context, int part) {
        String label;

        if (AppPrefs.getInstance(context).getMeasureUnits().equals("kg, ml"))
            label = context.getString(R.string.measure_unit_europe);
        else
            label = context.getString(R.string.measure_unit_america);

        switch (part) {
            case 1:
                return label.split(", ")[0];
            case 2:
                return label.split(", ")[1];
            default:
                return label;
        }
    }

    /**
     * Moves one slot from the stored last-used index and wraps at both ends: with five quantities
     * and index 4, increasing returns the first; with index 0, decreasing returns the last. The
     * stored index is not updated here.
     */
    public static String getNextQuantity(AppPrefs prefs, boolean increase) {
        String[] quantities = prefs.getQuantities().split(",");

        String nextQuantity;
        int index;

        if (increase)
            index = prefs.getLastUsedQuantityIndex() + 1;
        else
            index = prefs.getLastUsedQuantityIndex() - 1;

        if (index >= quantities.length)
            nextQuantity = quantities[0];
        else if (index < 0)
            nextQuantity = quantities[quantities.length - 1];
        else
            nextQuantity = quantities[index];

        return String.format(Locale.getDefault(), "%d", prefs.isMetric() ? Integer.parseInt(nextQuantity) : prefs.mlToOunces(Integer.parseInt(nextQuantity)));
    }

    /**
     * Compares against display-formatted amounts, so selectedQuantity must be in the current unit;
     * when nothing matches, the result equals the number of entries, the same slot as the "add
     * new" button.
     */
    public static int getQuantityIndex(Context context, String selectedQuantity) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        String[] quantities = prefs.getQuantities().split(",");

        // the "add new" button sits after all saved quantities
        if (selectedQuantity.equals(context.getString(R.string.add_new_button_text)))
            return quantities.length;

        int index = 0;

        for (String currentQuantity : quantities) {
            String formattedQuantity = formatQuantity(prefs, currentQuantity);
            if (!formattedQuantity.isEmpty()) {
                if (formattedQuantity.equals(selectedQuantity))
                    return index;
                index++;
            }
        }

        return index;
    }

    public static String getQuantityLabel(Context context, int index) {
        AppPrefs prefs = AppPrefs.getInstance(context);

        // An empty preference string yields an empty array rather than one empty element, which
        // parseInt would reject.
        String[] array = prefs.getQuantities().isEmpty() ? new String[0] : prefs.getQuantities().split(",");
        ArrayList<Integer> list = new ArrayList<>();
        for (String string : array)
            list.add(Integer.parseInt(string));

        // Any index at or past the end of the saved amounts shows the add-new text, matching the
        // extra slot in getQuantityIndex.
        if (prefs.getQuantities().isEmpty() || list.size() <= index) {
            return context.getString(R.string.add_new_button_text);
        } else {
            Integer quantity = prefs.isMetric() ? list.get(index) : prefs.mlToOunces(list.get(index));
            // The volume part of the unit label is appended straight after the number.
            return String.format(Locale.getDefault(), "%d", quantity) + QuantityHelper.getMeasureUnitLabel(context, 2);
        }
    }

    /**
     * Duplicates are kept; an empty list is treated as having no entries, so adding "250" to ""
     * gives "250".
     */
    public static String addQuantity(String listOfQuantities, String newQuantity) {
        ArrayList<String> list = new ArrayList<>();

        if (!listOfQuantities.equals("")) {
            String[] array = listOfQuantities.split(",");
            list = new ArrayList<>(Arrays.asList(array));
        }

        list.add(newQuantity);

        ArrayList<Integer> numericList = new ArrayList<>();
        for (String numericQuantity : list)
            numericList.add(Integer.parseInt(numericQuantity));

        Collections.sort(numericList);

        StringBuilder builder = new StringBuilder();
        for (Iterator<Integer> iterator = numericList.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next());
            if (iterator.hasNext())
                builder.append(",");
        }

        return builder.toString();
    }

    /**
     * Each stored millilitre amount is converted to ounces for non-metric users before comparing,
     * so selectedQuantity must be in display units; empty entries are compared unchanged.
     */
    public static boolean containsQuantity(String listOfQuantities, String selectedQuantity, AppPrefs prefs) {
        String[] array = listOfQuantities.split(",");

        for (String pref : array) {
            if (!pref.isEmpty() && !prefs.isMetric())
                pref = String.valueOf(prefs.mlToOunces(Integer.parseInt(pref)));

            if (pref.equals(selectedQuantity))
                return true;
        }

        return false;
    }
}
