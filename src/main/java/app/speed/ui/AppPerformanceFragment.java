/*
 * Shows how well one app is expected to run on a speed-test result: a header card with the app's
 * name, icon and overall grade, and a grid with one graded circle per activity of that app.
 * onCreateView picks the result, binds the header from performanceReport and then calls
 * bindPerformances. bindPerformances grades each activity, sizes the grid and posts the creation
 * of its cells. The caller sets performanceReport before the view is created; result and
 * selectedIndex are optional and are read at that same point.
 */
package app.speed.ui;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.common.ColorResolver;
import app.common.ResourceUtils;
import app.common.Utils;
import app.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.performance.AppConfig;
import app.speedtest.model.performance.PerformanceGrade;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppPerformanceFragment extends Fragment {

    public AppConfig performanceReport;
    public SpeedTestResult result;
    public GridLayout gridLayout;
    public int columnCount;
    public int rowCount;

    /**
     * Top margin of each grid cell, 8 dp in pixels. The shrink check doubles it per row so that it
     * also counts the equal bottom margin.
     */
    public static int getVerticalMargin(AppPerformanceFragment appPerformanceFragment) {
        return Utils.dpToPx(appPerformanceFragment.getActivity(), 8);
    }

    public final void bindPerformances(View view) {
        Map<AppConfig.ActivityConfig, PerformanceGrade> performances;
        // With a result, each activity is mapped to the grade that AppConfig.findGrade gives for
        // its requirements against that result.
        if (result == null) {
            performances = null;
        } else {
            performances = new HashMap<>();
            for (AppConfig.ActivityConfig activity : performanceReport.activities) {
                performances.put(activity, AppConfig.findGrade(activity.requirements, result));
            }
        }
        GridLayout grid = view.findViewById(R.id.activityPerformancesGridLayout);
        grid.removeAllViews();
        grid.destroyDrawingCache();
        // More than one activity gives two columns, with the row count rounded up: 5 activities
        // give 2 columns and (5+1)/2 = 3 rows, and 1 activity gives a 1 by 1 grid.
        columnCount = performances.keySet().size() > 1 ? 2 : 1;
        rowCount = (performances.keySet().size() + 1) / 2;
        // Exactly two activities are stacked in one column of two rows.
        if (performances.keySet().size() == 2) {
            columnCount = 1;
            rowCount = 2;
        }
        grid.setColumnCount(columnCount);
        grid.setRowCount(rowCount);
        Map<AppConfig.ActivityConfig, PerformanceGrade> grades = performances;
        // The cells are added in a runnable posted to the grid, so the widths and heights read
        // below are taken after this call rather than during view creation.
        grid.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (AppConfig.ActivityConfig activityConfig : grades.keySet()) {
                    LinearLayout appLayout = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity, null);
                    CircularTextView circularTextView = appLayout.findViewById(R.id.ctvPerformance);
                    TextView tvActivityName = appLayout.findViewById(R.id.tvActivity_name);
                    circularTextView.setPerformance(grades.get(activityConfig));
                    circularTextView.setStyle(true);
                    // The lower-cased key is looked up as a string resource name. A result below 1
                    // means there is no such resource, so the raw key is shown instead.
                    int id = ResourceUtils.getResourceId(activityConfig.key.toLowerCase(), String.class, getActivity());
                    if (id < 1) {
                        tvActivityName.setText(activityConfig.key);
                    } else {
                        tvActivityName.setText(id);
                    }
                    grid.addView(appLayout);
                    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) appLayout.getLayoutParams();
                    // Each cell takes an equal share of the measured width, e.g. 1080 px over 2
                    // columns gives 540 px.
                    layoutParams.width = (grid.getWidth() / columnCount);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.bottomMargin = Utils.dpToPx(getActivity(), 8);
                    layoutParams.topMargin = getVerticalMargin(AppPerformanceFragment.this);
                    appLayout.setLayoutParams(layoutParams);
                    appLayout.invalidate();
                    // gridLayout is the grid found by the same id in onCreateView. The shrink step
                    // is attached only when the grid already has a height to fit into.
                    int height = gridLayout.getHeight();
                    if (height > 0) {
                        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call, so each cell is
                                // checked once rather than on every later layout pass.
                                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Shrink the rows when they do not fit into the grid
                                if ((appLayout.getHeight() * rowCount) + (getVerticalMargin(AppPerformanceFragment.this) * 2 * rowCount) > height) {
                                    // e.g. grid height 600 px, cell 200 px, 3 rows and a 24 px
                                    // margin: 600 + 144 = 744 > 600, so each cell becomes 600 / 3
                                    // = 200 px and both margins are dropped.
                                    layoutParams.height = height / rowCount;
                                    layoutParams.bottomMargin = 0;
                                    layoutParams.topMargin = 0;
                                    appLayout.setLayoutParams(layoutParams);
                                    appLayout.invalidate();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public int selectedIndex = -1;

    public AppPerformanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_performance, container, false);
        // Without a result passed in, the latest stored one is loaded before the card is bound.
        if (result == null) {
            result = SpeedTestDatabase.getInstance(getActivity()).speedTestDao().getLatest();
        }
        // Any NullPointerException in this block, such as an unset performanceReport or a view
        // missing from the layout, is logged. The steps after the block still run, which leaves
        // the card partly bound.
        try {
            gridLayout = view.findViewById(R.id.activityPerformancesGridLayout);
            TextView tvPerformanceTitle = view.findViewById(R.id.tvExpected_performance_title);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvPerformanceValue = view.findViewById(R.id.tvExpected_performance_value);
            int colorRes = R.color.circular_text_view_color1;
            tvName.setText(performanceReport.appName);
            PerformanceGrade grade = performanceReport.gradeFor(result);
            // Grade value 0 reads awesome and switches to the fourth colour; 1 reads very good and
            // 2 reads good; any other value reads poor. All three texts then take that same
            // colour.
            switch (grade.getValue()) {
                case 0:
                    tvPerformanceValue.setText(getActivity().getResources().getString(R.string.result_awesome));
                    colorRes = R.color.circular_text_view_color4;
                    break;
                case 1:
                    tvPerformanceValue.setText(getActivity().getResources().getString(R.string.result_very_good));
                    break;
                case 2:
                    tvPerformanceValue.setText(getActivity().getResources().getString(R.string.result_good));
                    break;
                default:
                    tvPerformanceValue.setText(getActivity().getResources().getString(R.string.result_poor));
                    break;
            }
            tvPerformanceValue.setTextColor(getResources().getColor(colorRes));
            tvName.setTextColor(getResources().getColor(colorRes));
            tvPerformanceTitle.setTextColor(getResources().getColor(colorRes));
            int logo = performanceReport.iconResourceId(getActivity());
            ((ImageView) view.findViewById(R.id.ivAppLogo)).setImageResource(logo);
            Drawable background = view.findViewById(R.id.appInfoContainer).getBackground();
            int color = ColorResolver.INSTANCE.getColorForPerformance(grade);
            // From Android Q the BlendModeColorFilter is used, and older releases take the
            // PorterDuff overload. SRC_ATOP tints only the pixels the background already draws, so
            // its shape is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                background.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
            } else {
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            bindPerformances(view);
        } catch (NullPointerException e) {
            ErrorLogger.logError("AppPerformanceFragment", e);
        }
        // Names such as "Icon_3" and "Name_3" pair these views per selectedIndex. They are set
        // outside the try, so they are applied even when the binding above threw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + selectedIndex);
            view.findViewById(R.id.tvName).setTransitionName("Name_" + selectedIndex);
        }
        ((FragmentHost) getActivity()).onFragmentCreated(this);
        return view;
    }
}
