/*
 * Lets the user pick the reminder sound from four radio options: three bundled sounds and the
 * system default notification sound. The group starts on the choice stored in AppPrefs, mapped
 * through selectedSoundId. Each change of selection plays a preview, and if no player can be
 * created the group reverts to the stored choice. Save writes both the index (0 to 3) and the
 * matching URI from AppUtils.getSoundUri, then sends a sound-changed event on EventBus; cancel
 * closes without writing anything. The radio fields are filled in onCreateDialog and read by the
 * listeners and by selectedSoundId, so none of these may run before the dialog is created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.common.EventUtils;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;

public class NotificationSoundDialog extends AppCompatDialogFragment {

    /**
     * Cleared by both buttons.
     */
    public static boolean isShowing = false;

    public AppPrefs prefs;
    public RadioGroup soundGroup;
    /**
     * Choices are identified by comparing each button's view id with the checked id. In
     * declaration order they map to the stored indexes 0, 1, 2 and 3.
     */
    public RadioButton waterButton, dewDropsButton, bubblesButton, systemDefaultButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = AppPrefs.getInstance(getContext());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_sound_chooser, null);

        Button saveBtn = view.findViewById(R.id.button_positive);
        saveBtn.setOnClickListener(new SaveSoundListener());

        Button cancelBtn = view.findViewById(R.id.button_negative);
        cancelBtn.setOnClickListener(new CancelSoundListener());

        soundGroup = view.findViewById(R.id.radio_group_notification_sound);
        waterButton = view.findViewById(R.id.radio_water);
        dewDropsButton = view.findViewById(R.id.radio_dew_drops);
        bubblesButton = view.findViewById(R.id.radio_bubbles);
        systemDefaultButton = view.findViewById(R.id.radio_system_default);

        // The stored choice is checked before the preview listener is attached, so opening the
        // dialog plays no sound.
        soundGroup.check(selectedSoundId());

        soundGroup.setOnCheckedChangeListener(new SoundPreviewListener());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }

    public class SoundPreviewListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                // Each matching branch creates the player; with none checked there is none.
                // MediaPlayer.create returns null when the source cannot be prepared, for instance
                // when the system default notification sound cannot be opened.
                MediaPlayer mp = null;

                if (checkedId == waterButton.getId()) {
                    mp = MediaPlayer.create(getContext(), R.raw.water);
                } else if (checkedId == dewDropsButton.getId()) {
                    mp = MediaPlayer.create(getContext(), R.raw.dew_drops);
                } else if (checkedId == bubblesButton.getId()) {
                    mp = MediaPlayer.create(getContext(), R.raw.bubbles);
                } else if (checkedId == systemDefaultButton.getId()) {
                    mp = MediaPlayer.create(getContext(), Uri.parse(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
                }

                if (mp != null) {
                    // Each preview gets its own player, which releases itself when playback
                    // completes. A new selection does not stop an earlier preview, so quick
                    // changes can overlap.
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } else {
                    // Restore the saved choice without triggering a preview.
                    Snackbar.make(group.getRootView(), NotificationSoundDialog.this.getString(R.string.notification_sound_not_chosen), 2000).show();
                    // Detaching the listener first keeps check() from calling onCheckedChanged.
                    // Otherwise the restored sound would play as a preview, and if it also failed,
                    // control would come back here.
                    soundGroup.setOnCheckedChangeListener(null);
                    soundGroup.check(selectedSoundId());
                    soundGroup.setOnCheckedChangeListener(new SoundPreviewListener());
                }
            } catch (Exception e) {
                // Any other exception during preview is only printed, and the new selection stays
                // checked.
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the stored index to a button id: 1 to dew drops, 2 to bubbles, 3 to system default, and
     * 0 or any unknown value to water. For example, a stored 7 checks water.
     */
    public final int selectedSoundId() {
        int soundIndex = prefs.getSoundIndex();

        switch (soundIndex) {
            case 1:
                return dewDropsButton.getId();
            case 2:
                return bubblesButton.getId();
            case 3:
                return systemDefaultButton.getId();
            default:
                return waterButton.getId();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public class SaveSoundListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;

            // When nothing is checked this is -1 and no branch matches. The preferences then stay
            // as they were, but the event below is still sent.
            int checkedButton = soundGroup.getCheckedRadioButtonId();

            if (checkedButton == waterButton.getId()) {
                // The index and URI are written as a pair so they stay in step; choosing bubbles
                // stores 2 and getSoundUri(context, 2).
                prefs.setSoundIndex(0);
                prefs.setReminderSound(AppUtils.getSoundUri(view.getContext(), 0));
            } else if (checkedButton == dewDropsButton.getId()) {
                prefs.setSoundIndex(1);
                prefs.setReminderSound(AppUtils.getSoundUri(view.getContext(), 1));
            } else if (checkedButton == bubblesButton.getId()) {
                prefs.setSoundIndex(2);
                prefs.setReminderSound(AppUtils.getSoundUri(view.getContext(), 2));
            } else if (checkedButton == systemDefaultButton.getId()) {
                prefs.setSoundIndex(3);
                prefs.setReminderSound(AppUtils.getSoundUri(view.getContext(), 3));
            }

            // Sent after the preferences are written, so observers reading AppPrefs see the new
            // sound.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.NOTIFICATION_SOUND_CHANGED", EventBus.getInstance());
            dismiss();
        }
    }

    public class CancelSoundListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            dismiss();
        }
    }


}
