/*
 * Shows a prompt, built from an inflated layout inside an AlertDialog, that asks the user to open
 * a settings screen through HuaweiSettingsHelper. The image and texts depend on the platform
 * version: one set below Oreo, one for Oreo, and a different subtitle for Pie and above. Creating
 * the dialog sets the static isShowing flag and stores a preference marking the prompt as shown
 * today. The flag is cleared by either button or by any other dismissal. The positive button opens
 * the settings and bumps a counter in AppPrefs before it closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;
import app.backup.HuaweiSettingsHelper;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class HuaweiProtectedAppsDialog extends AppCompatDialogFragment {

    /**
     * Static, so any caller can check whether an instance is up without holding a reference to it.
     * It is set in onCreateDialog and cleared on every dismissal path.
     */
    public static boolean isShowing = false;

    /**
     * Assigned in onCreateDialog before the listeners are attached, so the settings listener can
     * use it when a click arrives.
     */
    public AppPrefs prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = AppPrefs.getInstance(getContext());

        // A null parent is fine here because AlertDialog provides the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_huawei_protected_apps, null);
        Button openSettingsBtn = view.findViewById(R.id.button_positive);
        openSettingsBtn.setOnClickListener(new OpenHuaweiSettingsListener());
        Button dismissBtn = view.findViewById(R.id.button_negative);
        dismissBtn.setOnClickListener(new DismissHuaweiListener());

        isShowing = true;

        ImageView imageView = view.findViewById(R.id.huawei_dialog_image_view);
        TextView tvTitle = view.findViewById(R.id.huawei_dialog_title);
        TextView tvSubtitle = view.findViewById(R.id.huawei_dialog_subtitle);


        // for oreo and above, change texts and image:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 the plain image and texts are used. API 26 and 27 get the Oreo set. API
            // 28 and above keep the Oreo image, title and button text but swap in the Pie
            // subtitle.
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.huawei_dialog));
            tvTitle.setText(getString(R.string.dialog_huawei_protected_apps_title));
            tvSubtitle.setText(getString(R.string.dialog_huawei_protected_apps_subtitle));
            openSettingsBtn.setText(getString(R.string.dialog_huawei_protected_apps_positive_button_text));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.huawei_dialog_oreo));
            tvTitle.setText(getString(R.string.dialog_huawei_protected_apps_title_oreo));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// for Pie and above
                tvSubtitle.setText(getString(R.string.dialog_huawei_protected_apps_subtitle_pie));
            } else {
                tvSubtitle.setText(getString(R.string.dialog_huawei_protected_apps_subtitle_oreo));
            }
            openSettingsBtn.setText(getString(R.string.dialog_huawei_protected_apps_positive_button_text_oreo));
        }

        // don't show it again today:
        prefs.preferences.edit().putBoolean("huawei_protected_apps_dialog_shown_today", true).apply();

        // No builder buttons are added, so the layout's own buttons are the only controls, and
        // they close the dialog with dismiss().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }

    /**
     * Also runs for a back press or a touch outside the dialog, which the button listeners never
     * see, so the flag is cleared here as well.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    /**
     * Closes the dialog without opening settings and without touching the counter.
     */
    public class DismissHuaweiListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            dismiss();
        }
    }

    public class OpenHuaweiSettingsListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            HuaweiSettingsHelper.openSettings(view.getContext());
            // The 3 is passed to AppPrefs as given; what it means is decided there. This runs only
            // after the settings call returns without throwing.
            prefs.incrementHuaweiDialogCounter(3);

            isShowing = false;
            dismiss();
        }
    }

}
