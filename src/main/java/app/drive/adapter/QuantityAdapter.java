/*
 * Lists quantity presets that are stored as strings holding millilitre amounts. Each is shown as a
 * number plus unit label, converted with mlToOunces when the preferences are not metric. Deletion
 * lives in QuantityViewHolder, which reports the row position rather than the value.
 */
package app.drive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.ui.holder.QuantityViewHolder;
import app.backup.QuantityHelper;

import java.util.List;
import java.util.Locale;

public class QuantityAdapter extends RecyclerView.Adapter<QuantityViewHolder> {
    public List<String> quantities;

    public QuantityAdapter(List<String> timeline) {
        this.quantities = timeline;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (quantities != null)
            return quantities.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull QuantityViewHolder holder, int position) {
        String quantity  = quantities.get(position);

        // parseInt throws NumberFormatException on a non-numeric entry, so the list must hold
        // integer strings only; for example, "250" shows as 250 when metric.
        int value = Integer.parseInt(quantity);
        int displayed = !holder.prefs.isMetric() ? holder.prefs.mlToOunces(value) : value;
        String text = String.format(Locale.getDefault(), "%d", displayed) + " "
                + QuantityHelper.getMeasureUnitLabel(holder.itemView.getContext(), 2);
        holder.quantityText.setText(text);
    }

    @NonNull
    @Override
    public QuantityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_quantities, parent, false);
        return new QuantityViewHolder(view);
    }
}
