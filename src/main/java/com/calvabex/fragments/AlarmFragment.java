/*
 * Keeps the switch, time picker and status line in step with one scheduled alarm. onCreateView
 * restores the saved time and on state, then wires the listeners. Turning the switch on, or moving
 * the picker while it is on, calls setAlarm: it computes the next occurrence with nextAlarmTime,
 * schedules one broadcast through AlarmManager, and stores the time, section id and on flag.
 * Turning the switch off calls cancelAlarm. The helpers are static and need only a Context.
 */
package com.calvabex.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.AlarmReceiver;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * Radio alarm page of the settings (R.bool.enableAlarm): the user picks a time and turns the
 * alarm on; at that time AlarmReceiver plays the app's live audio section. The time ("HH:mm") and
 * the section id are kept in UserPrefs; turning the alarm off clears them and the scheduled alarm.
 */
public class AlarmFragment extends Fragment {

    /**
     * Both the set and cancel paths in alarmIntent use this fixed request code, so at most one
     * alarm broadcast from this fragment is pending at a time.
     */
    private static final int ALARM_REQUEST_CODE = 4712;

    private TimePicker mTimePicker;
    private SwitchCompat mSwitch;
    private TextView mStatus;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);
        mTimePicker = view.findViewById(R.id.alarmTimePicker);
        mSwitch = view.findViewById(R.id.alarmSwitch);
        mStatus = view.findViewById(R.id.alarmStatus);
        view.findViewById(R.id.close).setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commit());

        // A missing or malformed stored time leaves the picker at its own initial time, and the
        // switch then starts off even if the stored on flag is 1.
        int[] time = parseTime(UserPrefs.getAlarmTime());
        if (time != null) {
            mTimePicker.setHour(time[0]);
            mTimePicker.setMinute(time[1]);
        }
        boolean on = time != null && UserPrefs.getAlarmSet() == 1;
        mSwitch.setChecked(on);
        updateStatus(on);
        // The listeners are attached only after the saved state is applied, so restoring the
        // picker and switch neither reschedules nor cancels the alarm.
        mSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        // While the alarm is on, each picker change reschedules at once; the shared request code
        // makes the new alarm replace the old one.
        mTimePicker.setOnTimeChangedListener((picker, hour, minute) -> {
            if (mSwitch.isChecked()) {
                setAlarm(requireContext(), hour, minute);
                updateStatus(true);
            }
        });
        return view;
    }

    private void onSwitchChanged(CompoundButton button, boolean on) {
        Context context = requireContext();
        if (on) {
            // Without a live audio section there is nothing to play, so the switch is turned back
            // off. That change re-enters this method with on false, which cancels any stored
            // alarm.
            if (SectionHandler.getLiveAudioSection() == null) {
                mStatus.setText(R.string.alarm_no_radio);
                button.setChecked(false);
                return;
            }
            setAlarm(context, mTimePicker.getHour(), mTimePicker.getMinute());
        } else {
            cancelAlarm(context);
        }
        // This runs after setAlarm or cancelAlarm because the status text reads the time back from
        // UserPrefs.
        updateStatus(on);
    }

    private void updateStatus(boolean on) {
        mStatus.setText(on ? "Alarm set for " + UserPrefs.getAlarmTime() : getString(R.string.alarm_off));
    }

    /** "HH:mm" as {hour, minute}; null when not set or not in that form. */
    static int[] parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        // For example, "7:05" gives {7, 5}, while "07:30:00" has three parts and "24:00" fails the
        // range check, so both give null.
        String[] parts = time.split(":");
        if (parts.length != 2) {
            return null;
        }
        // A part that is not a number, such as "ab", throws, and the catch turns that into null.
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (Exception e) {
            return null;
        }
    }

    /** The next moment at hour:minute after now: today if still ahead, else tomorrow. */
    static long nextAlarmTime(Calendar now, int hour, int minute) {
        // Works on a clone, so the caller's Calendar is left untouched. Seconds and milliseconds
        // are zeroed. With now at 07:30:15, a 07:30 target is not after now and moves to tomorrow;
        // with now at 06:00 it stays today. A target exactly equal to now also moves a day.
        Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        if (!alarm.after(now)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis();
    }

    private static PendingIntent alarmIntent(Context context, long sectionId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("SectionId", sectionId);
        // FLAG_UPDATE_CURRENT puts the new SectionId extra into an existing matching pending
        // intent. FLAG_IMMUTABLE gives the explicit mutability that apps targeting Android 12 must
        // set.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void setAlarm(Context context, int hour, int minute) {
        SectionHandler.NewsSection radio = SectionHandler.getLiveAudioSection();
        if (radio == null) {
            return;
        }
        long at = nextAlarmTime(Calendar.getInstance(), hour, minute);
        PendingIntent pendingIntent = alarmIntent(context, radio.mSectionId);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Before Android 12, or when exact alarms are allowed, this is an exact alarm clock.
        // Otherwise it falls back to an inexact alarm that can still fire in idle mode but may
        // come late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(at, pendingIntent), pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        }
        // Locale.US keeps ASCII digits, so hour 7 and minute 5 are stored as "07:05", which
        // parseTime can read back.
        UserPrefs.setAlarmTime(String.format(Locale.US, "%02d:%02d", hour, minute));
        UserPrefs.setAlarmID(String.valueOf(radio.mSectionId));
        UserPrefs.setAlarmSet(1);
    }

    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // PendingIntent matching ignores extras, so section id 0 here still matches the intent
        // that was set with the real section id.
        alarmManager.cancel(alarmIntent(context, 0));
        UserPrefs.clearAlarmSharedPreferences();
    }
}
