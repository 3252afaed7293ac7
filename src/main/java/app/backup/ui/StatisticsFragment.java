/*
 * Shows hydration statistics for a week, month, year or lifetime range: a bar chart of daily goal
 * completion in percent, average volume, average completion, drinks per day, and a five-day chain
 * strip with current and best streaks. onCreateView wires the views and listeners, reads the saved
 * range mode and starts the queries. refreshData, the arrow and picker listeners, and the event
 * bus handler update pick a date range and call observeLogs and loadFrequency, whose LiveData
 * callbacks feed setChartData or updateLifetimeData, which fill barEntries and call renderChart.
 * rangeMode, selectedDate and the two held queries chartLogs and frequencyLogs are shared by all
 * of these, and replaceQuery swaps a query so only the latest range updates the views.
 */
package app.backup.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.EventUtils;
import app.data.local.AllDrinkLogsCallable;
import app.data.local.DailyLogViewModel;
import app.data.local.DrinkLogDaoImpl;
import app.data.local.DrinkStatsViewModel;
import app.data.local.UserDataViewModel;
import app.dialog.RewriteIntakeDialog;
import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.events.DrinkLog;
import app.events.KeyValue;
import app.backup.AdManager;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.snackbar.Snackbar;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows drink statistics in one of four range modes held in rangeMode: 0 week, 1 month, 2 year, 3
 * lifetime. Spinner changes arrive through the event bus while this is registered between onStart
 * and onStop.
 */
public class StatisticsFragment extends Fragment implements Observer {
    public TextView averageCompletionText;
    public TextView averageVolumeText;
    /**
     * Rebuilt by setChartData and updateLifetimeData on each delivery and read by renderChart, so
     * it must be filled before renderChart runs.
     */
    public List<BarEntry> barEntries;
    public BarChart barChart;
    public TextView bestChainText;
    public UserDataViewModel chainViewModel;
    public DailyLogViewModel chartViewModel;
    public TextView currentChainText;
    public TextView dateRangeText;
    public TextView drinkFrequencyText;
    public EventBus eventBus;
    public DrinkStatsViewModel logViewModel;
    public AdManager adManager = null;
    public AppPrefs preferences = null;
    /**
     * Read from the "stats_spinner" preference in onCreateView. Any value other than 0 to 3 leaves
     * the label, arrows and x-axis setup untouched.
     */
    public int rangeMode = 0;
    /**
     * Anchor date of the shown range. It is set to now in onCreateView and in update, moved by the
     * arrow listeners and the date picker, and read by refreshData, updateDateRangeLabel,
     * DayLabelFormatter and the week branch of setChartData.
     */
    public Calendar selectedDate = null;
    public ImageView leftArrow = null;
    public ImageView rightArrow = null;
    // The queries of the shown range, for the chart and for the drinks per day.
    public LiveData<List<DrinkEntry>> chartLogs = null;
    public LiveData<List<DrinkLog>> frequencyLogs = null;

    /**
     * Labels the y axis, which holds completion percentages, by truncating toward zero, so 87.9
     * prints as "87 %".
     */
    public static class PercentFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.getDefault(), "%d", (int) value) + " %";
        }
    }

    /**
     * In week mode the x values 1 to 7 are days counted back from the end of the week that holds
     * selectedDate. In the other modes the raw integer is printed as the day of month, month
     * number or year.
     */
    public class DayLabelFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            if (rangeMode == 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                Date date = AppUtils.getWeekRange(selectedDate.getTime()).get(1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Adding a negative day count crosses month and year borders.
                calendar.add(Calendar.DAY_OF_MONTH, -(7 - ((int) value)));
                return simpleDateFormat.format(calendar.getTime());
            }
            return String.format(Locale.getDefault(), "%d", (int) value);
        }
    }

    /**
     * Moves selectedDate forward by one unit of the current mode and reloads through refreshData.
     * In mode 3 the date stays put, and the arrows are hidden then anyway.
     */
    public class NextRangeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int mode = rangeMode;
            if (mode == 0) {
                // This moves a full week and rolls into the next year when needed.
                selectedDate.add(Calendar.DAY_OF_YEAR, 7);
            } else if (mode == 1) {
                selectedDate.add(Calendar.MONTH, 1);
            } else if (mode == 2) {
                selectedDate.add(Calendar.YEAR, 1);
            }
            refreshData();
        }
    }

    /**
     * Mirror of NextRangeListener that moves selectedDate back by one week, month or year before
     * reloading.
     */
    public class PreviousRangeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int mode = rangeMode;
            if (mode == 0) {
                selectedDate.add(Calendar.DAY_OF_YEAR, -7);
            } else if (mode == 1) {
                selectedDate.add(Calendar.MONTH, -1);
            } else if (mode == 2) {
                selectedDate.add(Calendar.YEAR, -1);
            }
            refreshData();
        }
    }

    public class DatePickerListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (rangeMode != 3) {
                // The picker starts on the current date, not on the one shown, which stays selected
                // until a date is picked.
                Calendar today = Calendar.getInstance();
                // The month arrives zero-based, the same form passed in from Calendar.MONTH, so it
                // goes straight into Calendar.set. Any time-of-day fields in selectedDate are
                // kept.
                DatePickerDialog dialog = DatePickerDialog.newInstance((picker, year, month, day) -> {
                    selectedDate.set(year, month, day);
                    refreshData();
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // The fragment manager comes from the activity resolved from the clicked view's
                // context.
                FragmentActivity activity = AppUtils.getActivity(view.getContext());
                dialog.setThemeDark(AppUtils.isDarkTheme(view.getContext()));
                dialog.show(activity.getSupportFragmentManager(), "DatePickerDialog");
            }
        }
    }

    public class CompletionTooltipListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showTooltip(StatisticsFragment.this, view, getString(R.string.tooltip_daily_average_completion));
        }
    }

    public class VolumeTooltipListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showTooltip(StatisticsFragment.this, view, getString(R.string.tooltip_daily_average_volume));
        }
    }

    public class RewriteIntakeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Rewriting is refused on the same calendar day as the first launch and whenever getActivity()
            // is null.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(preferences.getFirstEnterTime());
            if (AppUtils.isSameDay(Calendar.getInstance().getTime(), calendar.getTime()) || getActivity() == null) {
                Snackbar.make(view, getString(R.string.rewriting_unavailable), 1500).show();
            } else {
                new RewriteIntakeDialog().show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public class FrequencyTooltipListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showTooltip(StatisticsFragment.this, view, getString(R.string.tooltip_drink_frequency));
        }
    }

    /**
     * Shows an accent-colored tooltip above the view that hides after 2000 ms or when tapped. The
     * three tooltip listeners differ only in the string they pass.
     */
    public static void showTooltip(StatisticsFragment statisticsFragment, View view, String text) {
        ViewTooltip tooltip = ViewTooltip.on(view);
        tooltip.autoHide(true, 2000L);
        tooltip.clickToHide(true);
        tooltip.corner(30);
        tooltip.color(view.getResources().getColor(R.color.colorAccent));
        tooltip.position(ViewTooltip.Position.TOP);
        tooltip.text(text);
        tooltip.show();
    }

    /**
     * Counts drinks per day over the whole history for lifetime mode. It builds a Room live query
     * straight on the DAO's database, watching the drinkLogs table, and AllDrinkLogsCallable turns
     * each result into the list delivered below.
     */
    public final void loadLifetimeFrequency() {
        DrinkLogDaoImpl dao = (DrinkLogDaoImpl) this.logViewModel.repository.dao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM drinkLogs", 0);
        // Live query over the whole log table; drinks per day since the first launch
        (this.frequencyLogs = replaceQuery(this.frequencyLogs, dao.__db.getInvalidationTracker().createLiveData(new String[]{"drinkLogs"}, false, new AllDrinkLogsCallable(dao, query)))).observe(getViewLifecycleOwner(), logs -> {
            if (logs != null) {
                int days = AppUtils.daysBetween(this.preferences.getFirstEnterTime(), Calendar.getInstance().getTimeInMillis());
                // Integer division over whole days since the first launch: 45 logs over 10 days
                // show 4. Under one day shows 0 rather than dividing by zero.
                int perDay = days >= 1 ? logs.size() / days : 0;
                this.drinkFrequencyText.setText(String.format(Locale.getDefault(), "%d", perDay) + " " + getString(R.string.statistics_drink_frequency_text));
            } else {
                this.drinkFrequencyText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + getString(R.string.statistics_drink_frequency_text));
            }
        });
    }

    /**
     * Recomputes the range from rangeMode and selectedDate, then re-points both queries and the
     * label. Mode 3, and any other value, falls back to the default range from AppUtils.
     */
    public final void refreshData() {
        List<Date> range = AppUtils.getDefaultRange();
        int mode = this.rangeMode;
        if (mode == 0) {
            range = AppUtils.getWeekRange(this.selectedDate.getTime());
        } else if (mode == 1) {
            range = AppUtils.getMonthRange(this.selectedDate.getTime());
        } else if (mode == 2) {
            range = AppUtils.getYearRange(this.selectedDate.getTime());
        }
        // Both calls replace their earlier query, so stale ranges stop updating the chart and
        // frequency text.
        observeLogs(range);
        loadFrequency(range);
        updateDateRangeLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pro users get no ad or promotion setup here; onResume collapses the ad container for
        // them.
        if (this.preferences.isProUnlockPurchased()) {
            return;
        }
        ViewGroup adBigContainer = getView().findViewById(R.id.ad_big_container);
        if (this.adManager == null) {
            throw null;
        }
        // The ad slot is shown only when the calorie counter app is already installed, otherwise it is promoted
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installed false.
            getActivity().getPackageManager().getPackageInfo("nutrition.healthy.diet.dietplan.caloriecounter", PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (installed) {
            // Exactly one of the card and the ad container ends up shown.
            getView().findViewById(R.id.calorie_counter_cross_promotion_card).setVisibility(View.GONE);
            getView().findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
            ViewGroup adContainer = getView().findViewById(R.id.ad_container);
            if (this.adManager == null) {
                throw null;
            }
            return;
        }
        // Not installed: the promotion card, whose button runs openCalorieCounterStore, replaces
        // the ad container.
        getView().findViewById(R.id.calorie_counter_cross_promotion_card).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ad_container).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The ad manager exists from attach onward, before the view and the later lifecycle
        // callbacks that check it.
        this.adManager = new AdManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        // preferences is set before anything else because the seeded texts, the range mode and
        // every data callback read it.
        this.preferences = AppPrefs.getInstance(view.getContext());
        Button button = view.findViewById(R.id.rewrite_intake_button);
        AppUtils.setTooltipText(button, getString(R.string.tooltip_stats_rewrite_intake));
        button.setOnClickListener(new RewriteIntakeListener());
        this.dateRangeText = view.findViewById(R.id.stats_date_range_text);
        this.dateRangeText.setOnClickListener(new DatePickerListener());
        this.leftArrow = view.findViewById(R.id.stats_date_range_left_arrow);
        this.leftArrow.setOnClickListener(new PreviousRangeListener());
        this.rightArrow = view.findViewById(R.id.stats_date_range_right_arrow);
        this.rightArrow.setOnClickListener(new NextRangeListener());
        this.averageVolumeText = view.findViewById(R.id.stats_average_volume);
        // Each statistic starts at 0 so the card reads sensibly before the first query delivers.
        this.averageVolumeText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2) + " " + getString(R.string.statistics_average_volume_text));
        this.averageVolumeText.setOnClickListener(new VolumeTooltipListener());
        this.averageCompletionText = view.findViewById(R.id.stats_average_completion);
        this.averageCompletionText.setText(String.format(Locale.getDefault(), "%d", 0) + getString(R.string.statistics_average_completion_text));
        this.averageCompletionText.setOnClickListener(new CompletionTooltipListener());
        this.drinkFrequencyText = view.findViewById(R.id.stats_drink_frequency);
        this.drinkFrequencyText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + getString(R.string.statistics_drink_frequency_text));
        this.drinkFrequencyText.setOnClickListener(new FrequencyTooltipListener());
        this.bestChainText = view.findViewById(R.id.best_longest_chain_text);
        this.currentChainText = view.findViewById(R.id.current_longest_chain_text);
        this.barChart = view.findViewById(R.id.chart);
        // The saved spinner position decides the initial mode before any query starts.
        this.rangeMode = this.preferences.preferences.getInt("stats_spinner", 0);
        LinearLayout chainLayout = view.findViewById(R.id.chain_layout);
        // The circles sit at odd child indexes 1, 3, 5, 7 and 9 of the chain layout. Slot i is
        // labeled with the weekday (4 - i) days ago: i = 0 is four days ago and i = 4 is today.
        for (int i = 0; i < 5; i++) {
            TextView dayText = chainLayout.getChildAt((i * 2) + 1).findViewById(R.id.chain_circle_text);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -((5 - i) - 1));
            dayText.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getTime()));
        }
        // Must be set before refreshData, which reads it to build the range.
        this.selectedDate = Calendar.getInstance();
        // All three view models are scoped to this fragment, so they survive view recreation along
        // with it.
        this.chainViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);
        this.logViewModel = new ViewModelProvider(this).get(DrinkStatsViewModel.class);
        this.chartViewModel = new ViewModelProvider(this).get(DailyLogViewModel.class);
        // Lifetime mode has no date range, so it uses the all-logs queries and skips refreshData.
        if (this.rangeMode == 3) {
            loadLifetimeFrequency();
            (this.chartLogs = replaceQuery(this.chartLogs, this.chartViewModel.getAllLogs())).observe(getViewLifecycleOwner(), this::updateLifetimeData);
        } else {
            refreshData();
        }
        // Streaks always use every log regardless of the shown range. This observer never goes
        // through replaceQuery, so range changes leave it in place.
        this.chartViewModel.getAllLogs().observe(getViewLifecycleOwner(), this::updateChainStats);
        // The window runs from the start of the day four days ago to the end of today, the same
        // five calendar days as the circle labels.
        Calendar startCalendar = AppUtils.getCalendar();
        startCalendar.add(Calendar.DAY_OF_MONTH, -4);
        AppUtils.setStartOfDay(startCalendar);
        Calendar endCalendar = AppUtils.getCalendar();
        AppUtils.setEndOfDay(endCalendar);
        this.chartViewModel.getLogsBetween(startCalendar.getTime(), endCalendar.getTime()).observe(getViewLifecycleOwner(), entries -> updateChainCircles(chainLayout, entries));
        view.findViewById(R.id.button_calorie_counter_download).setOnClickListener(this::openCalorieCounterStore);
        return view;
    }

    @Override
    public void onDestroy() {
        if (this.adManager == null) {
            throw null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adManager == null) {
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For pro users the container gets zero height as well as GONE, so it takes no space.
        if (AppPrefs.getInstance(getContext()).isProUnlockPurchased()) {
            getView().findViewById(R.id.ad_container).getLayoutParams().height = 0;
            getView().findViewById(R.id.ad_container).setVisibility(View.GONE);
            if (this.adManager == null) {
                throw null;
            }
            return;
        }
        if (this.adManager == null) {
            throw null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop removes this same observer and relies on eventBus having been set here.
        this.eventBus = EventBus.getInstance();
        this.eventBus.addObserver(this);
    }

    @Override
    public void onStop() {
        // Must be paired with the addObserver in onStart, or the bus would keep calling update on
        // a stopped fragment.
        this.eventBus.deleteObserver(this);
        super.onStop();
    }

    /**
     * Opens the store listing named in the URI. Without an app to handle ACTION_VIEW, the
     * exception is printed and nothing is shown.
     */
    public void openCalorieCounterStore(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nutrition.healthy.diet.dietplan.caloriecounter")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds bars and averages for modes 0 to 2 from the entries between range.get(0) and
     * range.get(1). Null or empty input resets both averages to 0 and draws an empty chart.
     */
    public void setChartData(List<Date> range, List<DrinkEntry> entries) {
        int amount;
        // A new list each call, so renderChart never sees bars from an earlier range or mode.
        this.barEntries = new ArrayList<>();
        if (entries != null && entries.size() != 0) {
            // Year mode sums amounts per month here, indexed 0 to 11, and turns them into bars
            // after the loop.
            List<Integer> monthTotals = new ArrayList<>(Collections.nCopies(12, 0));
            this.barEntries.clear();
            int total = 0;
            for (DrinkEntry drinkEntry : entries) {
                // Amounts are in ml, or converted to ounces when the metric preference is off,
                // before totals and target comparisons.
                if (this.preferences.isMetric()) {
                    amount = drinkEntry.drinkTotal;
                } else {
                    amount = this.preferences.mlToOunces(drinkEntry.drinkTotal);
                }
                total += amount;
                int mode = this.rangeMode;
                if (mode == 0) {
                    int dayAmount;
                    if (this.preferences.isMetric()) {
                        dayAmount = drinkEntry.drinkTotal;
                    } else {
                        dayAmount = this.preferences.mlToOunces(drinkEntry.drinkTotal);
                    }
                    // Tries each of the seven days ending at the week's last day. dayOffset 0 is
                    // that last day and gets x = 7, offset 6 gets x = 1, matching
                    // DayLabelFormatter.
                    for (int dayOffset = 0; dayOffset <= 6; dayOffset++) {
                        Date date = drinkEntry.date;
                        Date weekEnd = AppUtils.getWeekRange(this.selectedDate.getTime()).get(1);
                        Calendar day = Calendar.getInstance();
                        day.setTime(weekEnd);
                        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
                        if (AppUtils.isSameDay(date, day.getTime())) {
                            int percent;
                            // Bars are capped at 100: 1500 of a 2000 target gives 75, while 2600
                            // gives 100.
                            if (dayAmount > this.preferences.getDailyDrinkTarget()) {
                                percent = 100;
                            } else {
                                percent = (int) Math.round((((double) dayAmount) / this.preferences.getDailyDrinkTarget()) * 100.0d);
                            }
                            BarEntry barEntry = new BarEntry((6 - dayOffset) + 1, percent);
                            // The gold icon marks days where the target was met or exceeded,
                            // including exactly 100 percent.
                            if (dayAmount >= this.preferences.getDailyDrinkTarget()) {
                                barEntry.setIcon(getResources().getDrawable(R.drawable.ic_check_circle_gold));
                            }
                            this.barEntries.add(barEntry);
                            // Each entry fills at most one day. An entry outside the week adds no
                            // bar.
                            break;
                        }
                    }
                } else if (mode == 1) {
                    int percent;
                    if (amount > this.preferences.getDailyDrinkTarget()) {
                        percent = 100;
                    } else {
                        percent = (int) Math.round((((double) amount) / this.preferences.getDailyDrinkTarget()) * 100.0d);
                    }
                    // Month mode puts each entry at its day of month, 1 to 31, to match the 0.5 to
                    // 31.5 axis.
                    BarEntry barEntry = new BarEntry((float) Integer.parseInt(DateFormat.format("dd", drinkEntry.date).toString()), percent);
                    if (amount >= this.preferences.getDailyDrinkTarget()) {
                        barEntry.setIcon(getResources().getDrawable(R.drawable.ic_check_circle_gold_small));
                    }
                    this.barEntries.add(barEntry);
                } else if (mode == 2) {
                    // "MM" gives 1 to 12, so March lands in slot 2.
                    int month = Integer.parseInt(DateFormat.format("MM", drinkEntry.date).toString()) - 1;
                    monthTotals.set(month, monthTotals.get(month) + amount);
                }
            }
            // If every entry totals zero, the average texts keep whatever they showed before.
            if (total != 0) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.setTime(range.get(0));
                end.setTime(range.get(1));
                // The day count comes from AppUtils.countTrackedDays for the range and the first
                // launch time. A count below 1 shows zeros instead of dividing.
                int days = AppUtils.countTrackedDays(start, end, this.preferences.getFirstEnterTime());
                int average;
                int completion;
                if (days >= 1) {
                    average = total / days;
                    // Average is integer division and completion is rounded but not capped: 14000
                    // over 7 days is 2000 a day, or 100 percent of a 2000 target, and a 3000
                    // average shows 150.
                    completion = (int) Math.round((((double) average) / this.preferences.getDailyDrinkTarget()) * 100.0d);
                } else {
                    average = 0;
                    completion = 0;
                }
                this.averageVolumeText.setText(String.format(Locale.getDefault(), "%d", average) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2) + " " + getString(R.string.statistics_average_volume_text));
                this.averageCompletionText.setText(String.format(Locale.getDefault(), "%d", completion) + getString(R.string.statistics_average_completion_text));
            }
            // Year mode always yields 12 bars at x 1 to 12, with zero-height bars for empty
            // months.
            if (this.rangeMode == 2) {
                for (int month = 0; month < 12; month++) {
                    if (monthTotals.get(month) == 0) {
                        this.barEntries.add(new BarEntry(month + 1, 0.0f));
                    } else {
                        Calendar monthStart = Calendar.getInstance();
                        // Day 1 is set before the month, so a current date such as the 31st cannot
                        // roll over into the following month. The days in each month come from the
                        // shown year.
                        monthStart.setTime(range.get(0));
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);
                        monthStart.set(Calendar.MONTH, month);
                        double monthTotal = monthTotals.get(month);
                        // Monthly percent uses the daily mean over the month's full length: 31000
                        // in a 31-day month is 1000 a day, so 50 percent of a 2000 target, capped
                        // at 100.
                        double daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                        int percent;
                        if (monthTotal / daysInMonth > this.preferences.getDailyDrinkTarget()) {
                            percent = 100;
                        } else {
                            percent = (int) Math.round(monthTotal / daysInMonth / this.preferences.getDailyDrinkTarget() * 100.0d);
                        }
                        this.barEntries.add(new BarEntry(month + 1, percent));
                    }
                }
            }
        } else {
            this.averageVolumeText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2) + " " + getString(R.string.statistics_average_volume_text));
            this.averageCompletionText.setText(String.format(Locale.getDefault(), "%d", 0) + getString(R.string.statistics_average_completion_text));
        }
        // The year range passed here stays at zeros because renderChart reads it only in mode 3.
        renderChart(new ArrayList<>(Collections.nCopies(2, 0.0f)));
        // The label is refreshed whenever data arrives, which also covers update, which never
        // calls updateDateRangeLabel itself.
        updateDateRangeLabel();
    }

    /**
     * Lifetime mode draws one bar per calendar year with entries, sets both averages from all logs
     * since the first launch, and passes the first and last year to renderChart.
     */
    public void updateLifetimeData(List<DrinkEntry> entries) {
        int amount;
        this.barEntries = new ArrayList<>();
        List<Float> yearRange = new ArrayList<>(Collections.nCopies(2, 0.0f));
        if (entries != null && entries.size() != 0) {
            // years stays sorted ascending and yearTotals is kept parallel to it, index for index.
            List<Integer> years = new ArrayList<>();
            List<Integer> yearTotals = new ArrayList<>();
            int total = 0;
            for (DrinkEntry drinkEntry : entries) {
                if (this.preferences.isMetric()) {
                    amount = drinkEntry.drinkTotal;
                } else {
                    amount = this.preferences.mlToOunces(drinkEntry.drinkTotal);
                }
                total += amount;
                int year = Integer.parseInt(DateFormat.format("yyyy", drinkEntry.date).toString());
                // Runs at most once per new year: the year is added, the list is sorted, and a
                // zero total is inserted at the year's sorted index. With years [x, z] and a new y
                // between them, y lands at index 1 and its total slot is inserted at index 1.
                while (!years.contains(year)) {
                    years.add(year);
                    Collections.sort(years);
                    yearTotals.add(years.indexOf(year), 0);
                }
                int yearIndex = years.indexOf(year);
                yearTotals.set(yearIndex, yearTotals.get(yearIndex) + amount);
            }
            if (total != 0) {
                int days = AppUtils.daysBetween(this.preferences.getFirstEnterTime(), Calendar.getInstance().getTimeInMillis());
                int average;
                int completion;
                if (days >= 1) {
                    average = total / days;
                    // Completion divides the total by days and target, so 60000 over 20 days
                    // against a 2000 target rounds to 150. It is not capped.
                    completion = (int) Math.round(((double) total) / days / this.preferences.getDailyDrinkTarget() * 100.0d);
                } else {
                    average = 0;
                    completion = 0;
                }
                this.barEntries.clear();
                // Each year's percent divides that year's total by all tracked days, not the days
                // in that year: 365000 over 730 days is 500 a day, or 25 percent of 2000.
                for (int index = 0; index < years.size(); index++) {
                    double yearTotal = yearTotals.get(index);
                    double trackedDays = days;
                    int percent;
                    if (yearTotal / trackedDays > this.preferences.getDailyDrinkTarget()) {
                        percent = 100;
                    } else {
                        percent = (int) Math.round(yearTotal / trackedDays / this.preferences.getDailyDrinkTarget() * 100.0d);
                    }
                    this.barEntries.add(new BarEntry(years.get(index), percent));
                }
                // When total is zero this block is skipped, so no bars are drawn and the range
                // stays at zeros.
                yearRange.set(0, (float) years.get(0));
                yearRange.set(1, (float) years.get(years.size() - 1));
                this.averageVolumeText.setText(String.format(Locale.getDefault(), "%d", average) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2) + " " + getString(R.string.statistics_average_volume_text));
                this.averageCompletionText.setText(String.format(Locale.getDefault(), "%d", completion) + getString(R.string.statistics_average_completion_text));
            }
        } else {
            this.averageVolumeText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2) + " " + getString(R.string.statistics_average_volume_text));
            this.averageCompletionText.setText(String.format(Locale.getDefault(), "%d", 0) + getString(R.string.statistics_average_completion_text));
        }
        renderChart(yearRange);
        updateDateRangeLabel();
    }

    /**
     * Walks all entries in the order delivered. The current chain grows on each goal day, and a
     * missed goal resets it unless that entry is today's. Days with no entry do not break a chain,
     * since only listed entries are examined.
     */
    public void updateChainStats(List<DrinkEntry> entries) {
        int amount;
        if (entries != null && entries.size() != 0) {
            int streakCounter = 0;
            int currentChain = 0;
            int longestChain = 0;
            int completedTens = 0;
            for (DrinkEntry drinkEntry : entries) {
                if (this.preferences.isMetric()) {
                    amount = drinkEntry.drinkTotal;
                } else {
                    amount = this.preferences.mlToOunces(drinkEntry.drinkTotal);
                }
                if (amount >= this.preferences.getDailyDrinkTarget()) {
                    // every ten goal days in a row count toward the chain master achievement
                    int nextCounter = streakCounter + 1;
                    // streakCounter wraps every ten goal days in a row: a run of 23 gives
                    // completedTens 2 with the counter at 3. A missed day resets the counter but
                    // not completedTens, so separate runs add up.
                    if (nextCounter == 10) {
                        completedTens++;
                        nextCounter = 0;
                    }
                    currentChain++;
                    if (longestChain < currentChain) {
                        longestChain = currentChain;
                    }
                    streakCounter = nextCounter;
                } else if (!AppUtils.isSameDay(drinkEntry.date, Calendar.getInstance().getTime())) {
                    currentChain = 0;
                    streakCounter = 0;
                }
            }
            // Without user data nothing is stored or announced, but the streak texts below are
            // still set.
            AchievementStatus userData = this.chainViewModel.getUserData();
            if (userData != null) {
                boolean changed = false;
                if (userData.currentLongestChain != currentChain) {
                    userData.currentLongestChain = currentChain;
                    changed = true;
                }
                if (userData.bestLongestChain != longestChain) {
                    userData.bestLongestChain = longestChain;
                    changed = true;
                }
                // The update is written only when either chain value actually changed, which
                // avoids a write on every delivery.
                if (changed) {
                    this.chainViewModel.updateUserData(userData);
                }
                // The high-five event fires only while the achievement flag at index 3 is still
                // '0'.
                if (longestChain >= 5 && userData.achievements.charAt(3) == '0') {
                    EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.HIGH_FIVE_UNLOCKED", this.eventBus);
                }
                // The catch covers an achievements string shorter than seven characters, which
                // just skips the chain-master event.
                try {
                    if (completedTens >= 5 && userData.achievements.charAt(6) == '0') {
                        this.eventBus.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.CHAIN_MASTER_UNLOCKED"));
                    }
                } catch (StringIndexOutOfBoundsException unused) {
                }
            }
            this.bestChainText.setText(getString(R.string.statistics_longest_chain_text) + " " + String.format(Locale.getDefault(), "%d", longestChain));
            this.currentChainText.setText(String.format(Locale.getDefault(), "%d", currentChain));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Assumes every bus payload is a KeyValue.
        KeyValue keyValue = (KeyValue) data;
        // Only SPINNER_SELECTION_CHANGED is handled; every other key returns.
        if (!keyValue.key.equals("com.lannero.drinkwaterreminder.util.SPINNER_SELECTION_CHANGED")) {
            return;
        }
        int position = (Integer) keyValue.value;
        List<Date> range = AppUtils.getDefaultRange();
        // Every spinner change jumps back to today's week, month or year.
        this.selectedDate = Calendar.getInstance();
        if (position == 0) {
            this.rangeMode = 0;
            range = AppUtils.getWeekRange(this.selectedDate.getTime());
        } else if (position == 1) {
            this.rangeMode = 1;
            range = AppUtils.getMonthRange(this.selectedDate.getTime());
        } else if (position == 2) {
            this.rangeMode = 2;
            range = AppUtils.getYearRange(this.selectedDate.getTime());
        } else if (position == 3) {
            this.rangeMode = 3;
        }
        // Lifetime mode swaps both queries to all-logs versions and returns before any range query
        // starts.
        if (this.rangeMode == 3) {
            loadLifetimeFrequency();
            (this.chartLogs = replaceQuery(this.chartLogs, this.chartViewModel.getAllLogs())).observe(getViewLifecycleOwner(), this::updateLifetimeData);
            return;
        }
        loadFrequency(range);
        observeLogs(range);
    }

    public void updateChainCircles(LinearLayout chainLayout, List<DrinkEntry> entries) {
        // With no entries the circles keep their inflated look.
        if (entries == null || entries.size() == 0) {
            return;
        }
        List<Integer> goalReached = new ArrayList<>(Collections.nCopies(5, 0));
        for (DrinkEntry drinkEntry : entries) {
            for (int i = 0; i < 5; i++) {
                // A slot is marked only when its day has an entry at or above the daily target in
                // the displayed unit.
                if (AppUtils.isSameDay(drinkEntry.date, AppUtils.getDateDaysAgo(i)) && (this.preferences.isMetric() ? drinkEntry.drinkTotal : this.preferences.mlToOunces(drinkEntry.drinkTotal)) >= this.preferences.getDailyDrinkTarget()) {
                    // A day i days ago maps to slot 4 - i, matching the weekday labels set in
                    // onCreateView.
                    goalReached.set(4 - i, 1);
                }
            }
        }
        for (int index = 0; index < 5; index++) {
            ImageView imageView = chainLayout.getChildAt((index * 2) + 1).findViewById(R.id.chain_circle_image);
            // Today's circle shows as in progress instead of negative until the goal is met.
            if (index == 4 && goalReached.get(index) == 0) {
                imageView.setImageDrawable(chainLayout.getResources().getDrawable(R.drawable.row_circle_in_progress));
            } else {
                Context context = chainLayout.getContext();
                imageView.setImageDrawable(goalReached.get(index) == 1 ? context.getResources().getDrawable(R.drawable.row_circle_positive) : context.getResources().getDrawable(R.drawable.row_circle_negative));
            }
        }
    }

    /**
     * Applies the bars and axes for the current mode. yearRange holds the first and last year and
     * is only read in mode 3.
     */
    public final void renderChart(List<Float> yearRange) {
        // Touch is off, and the legend and description are blanked, leaving a display-only chart.
        this.barChart.setTouchEnabled(false);
        this.barChart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setText("");
        this.barChart.setDescription(description);
        BarDataSet barDataSet = new BarDataSet(this.barEntries, "");
        barDataSet.setColor(getResources().getColor(R.color.colorAccent));
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);
        this.barChart.getAxisRight().setEnabled(false);
        YAxis axisLeft = this.barChart.getAxisLeft();
        axisLeft.setTextColor(AppUtils.getThemeColor(requireContext(), R.attr.text_color_primary));
        axisLeft.setDrawZeroLine(true);
        // The y axis spans 0 to 110, a little above the 100 cap on the bars.
        axisLeft.setAxisMaximum(110.0f);
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.setValueFormatter(new PercentFormatter());
        XAxis xAxis = this.barChart.getXAxis();
        xAxis.setTextColor(AppUtils.getThemeColor(requireContext(), R.attr.text_color_primary));
        xAxis.setValueFormatter(new DayLabelFormatter());
        int mode = this.rangeMode;
        if (mode == 0) {
            xAxis.setLabelCount(7);
            // Half-unit padding centers the integer x values, so the bars at 1 and at 7 are not
            // cut at the edges.
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(7.5f);
        } else if (mode == 1) {
            xAxis.setLabelCount(15);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(31.5f);
        } else if (mode == 2) {
            xAxis.setLabelCount(12);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(12.5f);
        } else if (mode == 3) {
            // Two labels per year of span: first and last years three apart give 6 labels. A
            // single year gives 0 labels and equal bounds.
            xAxis.setLabelCount((yearRange.get(1).intValue() - yearRange.get(0).intValue()) * 2);
            xAxis.setAxisMinimum(yearRange.get(0).intValue());
            xAxis.setAxisMaximum(yearRange.get(1).intValue());
        }
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        this.barChart.setData(barData);
        // The one-second animation on the y axis replays on every data delivery.
        this.barChart.animateXY(0, 1000);
        this.barChart.invalidate();
    }

    public final void observeLogs(List<Date> range) {
        // Each call moves the chart's observer to the given range; the previous range's query no
        // longer delivers. The range list is captured for the averages in setChartData.
        (this.chartLogs = replaceQuery(this.chartLogs, this.chartViewModel.getLogsBetween(range.get(0), range.get(1)))).observe(getViewLifecycleOwner(), entries -> setChartData(range, entries));
    }

    /** Removes the view's observers from the previous range's query and returns the next one. */
    private <T> LiveData<T> replaceQuery(LiveData<T> previous, LiveData<T> next) {
        // Only this view's observers are removed, and a null previous means nothing was observed
        // yet.
        if (previous != null) {
            previous.removeObservers(getViewLifecycleOwner());
        }
        return next;
    }

    /**
     * In lifetime mode the arrows become INVISIBLE, not GONE, so the label keeps its position.
     */
    public final void updateDateRangeLabel() {
        int mode = this.rangeMode;
        if (mode == 0) {
            List<Date> range = AppUtils.getWeekRange(this.selectedDate.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            // Week mode shows the first and last day of the range, for example "03 Mar - 09 Mar".
            this.dateRangeText.setText(simpleDateFormat.format(range.get(0)) + " - " + simpleDateFormat.format(range.get(1)));
        } else if (mode == 1) {
            this.dateRangeText.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(this.selectedDate.getTime()));
        } else if (mode == 2) {
            this.dateRangeText.setText(new SimpleDateFormat("yyyy", Locale.getDefault()).format(this.selectedDate.getTime()));
        } else if (mode == 3) {
            this.dateRangeText.setText(getString(R.string.statistics_lifetime_text));
        }
        if (this.rangeMode == 3) {
            this.rightArrow.setVisibility(View.INVISIBLE);
            this.leftArrow.setVisibility(View.INVISIBLE);
            return;
        }
        this.rightArrow.setVisibility(View.VISIBLE);
        this.leftArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Drinks per day for a date range: the log count over AppUtils.countTrackedDays for that
     * range, in integer division. 21 logs over 7 tracked days show 3, and fewer than one tracked
     * day shows 0.
     */
    public final void loadFrequency(List<Date> range) {
        (this.frequencyLogs = replaceQuery(this.frequencyLogs, this.logViewModel.getLogsBetween(range.get(0), range.get(1)))).observe(getViewLifecycleOwner(), logs -> {
            if (logs != null) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.setTime(range.get(0));
                end.setTime(range.get(1));
                int days = AppUtils.countTrackedDays(start, end, this.preferences.getFirstEnterTime());
                int perDay = days >= 1 ? logs.size() / days : 0;
                this.drinkFrequencyText.setText(String.format(Locale.getDefault(), "%d", perDay) + " " + getString(R.string.statistics_drink_frequency_text));
            } else {
                this.drinkFrequencyText.setText(String.format(Locale.getDefault(), "%d", 0) + " " + getString(R.string.statistics_drink_frequency_text));
            }
        });
    }
}
