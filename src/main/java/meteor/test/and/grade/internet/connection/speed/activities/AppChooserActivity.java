/*
 * Lets the user pick up to six apps by dragging them from a four-column grid of installed apps
 * into six fixed slots, then stores that choice. onCreate loads the installed and previously saved
 * apps, puts each saved app back in the slot index it was saved with, makes the remaining slots
 * empty, and sets up a hidden floating drag view. Each AppSlot's touch listener reads and writes
 * the activity's shared drag fields (dragging, hoveredSlot, dropSlot, touch times and
 * coordinates), so only one gesture is tracked at a time. chosenApps and appSlots share indexes
 * 0..5, and finishWithResult writes chosenApps to the database and picks the result code before
 * finishing. While resumed, the AnimatedView controller has this activity as host and a pending
 * tip action.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.common.ResourceUtils;
import app.common.Utils;
import app.speedtest.dao.AppUsageDao;
import app.speedtest.model.AppSpeedEntry;
import app.speedtest.model.LabelCount;
import app.speedtest.model.performance.PerformanceConfigLoader;
import app.animation.ViewAnimator;
import meteor.test.and.grade.internet.connection.speed.callback.MonsterHost;
import app.ui.listeners.AppChooserHideAction;
import app.ui.listeners.AppChooserRefreshTask;
import app.ui.listeners.AppChooserShowAction;
import app.ui.listeners.AppChooserTipCallback;
import app.ui.listeners.AppChooserTipDialog;
import app.ui.listeners.AppChooserTouchListener;
import app.ui.listeners.BaseActivity;
import app.ui.listeners.RequestMoreAppsListener;
import app.ui.listeners.TestAppPerformanceListener;
import app.monster.AnimatedView;
import app.monster.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Acts as the MonsterHost for the AnimatedView controller: onResume registers it as host, onPause
 * removes it, and onMonsterClicked answers taps on it.
 */
public class AppChooserActivity extends BaseActivity implements MonsterHost {

    /**
     * Every app the test repository can list, filled in onCreate; its size sets the grid's row
     * count.
     */
    public List<AppSpeedEntry> installedApps;
    /**
     * Apps saved from an earlier visit, each carrying the slot index it was saved in (savedValue);
     * replaced in onCreate and compared against the slots in finishWithResult.
     */
    public List<AppSpeedEntry> savedApps = new ArrayList<>();
    /**
     * Result code for leaving with the slots unchanged; it is assigned in the static block below
     * rather than inline.
     */
    public static final int RESULT_NONE;
    public static final int RESULT_CHANGED = 1;
    public static final int RESULT_CONFIRMED = 2;
    /**
     * The six target slots, index for index with chosenApps.
     */
    public AppSlot[] appSlots;
    /**
     * Floating copy of the slot being dragged; its view follows the finger and is hidden when no
     * drag is in progress.
     */
    public AppSlot dragSlot;
    public DataHelper dataHelper;
    /**
     * Rebuilt in finishWithResult from the apps the six slots hold, and used only there.
     */
    public Set<AppSpeedEntry> selectedApps = new HashSet<>();
    public GridLayout appGrid;
    public CustomScrollView scrollView;
    public Handler handler = new Handler();
    /**
     * App placed in each of the six slots, or null for an empty slot; this array, not the slot
     * views, is what gets written to the database.
     */
    public AppSpeedEntry[] chosenApps;
    /**
     * Index of the slot the finger is over during a drag, or -1 when it is over none.
     */
    public int hoveredSlot = -1;
    /**
     * Index of the chosen slot a drag was lifted out of; -1 outside that moment.
     */
    public int dropSlot = -1;
    /**
     * Screen position of the touched slot at ACTION_DOWN, used to animate the drag view back there
     * when a grid app is dropped nowhere.
     */
    public int[] lastLocation;
    public boolean dragging = false;
    /**
     * Time of ACTION_DOWN in milliseconds; the difference to later events decides tap versus
     * long-press drag.
     */
    public long touchStartTime;
    public long touchElapsed;
    public Button performanceButton;
    /**
     * Raw screen coordinates of ACTION_DOWN and of the latest event, both in the same space as
     * getLocationOnScreen so isPointInView can compare them.
     */
    public float touchDownX;
    public float touchDownY;
    public float touchX;
    public float touchY;
    public AnimatedView controller;
    /**
     * Refreshes the monster's tip; onStop removes any pending run of it from handler.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            controller.refreshTip();
        }
    };

    static {
        RESULT_NONE = 0;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation saves and finishes exactly as the back key does.
        finishWithResult(false);
        return true;
    }

    /**
     * Saves the slot order and ends the screen with a result code. A performance-test launch
     * always reports RESULT_CONFIRMED. Otherwise the result is RESULT_NONE when the slots hold
     * exactly the saved apps, each in the slot it was saved from, and RESULT_CHANGED otherwise.
     */
    public final void finishWithResult(boolean fromPerformanceTest) {
        Intent intent = new Intent();
        // The set is cleared first so apps from an earlier call cannot linger.
        selectedApps.clear();
        for (AppSlot appSlot : appSlots) {
            if( appSlot != null && appSlot.app != null) {
                selectedApps.add(appSlot.app);
            }
        }
        // Saved apps still in the slot they were saved from.
        int kept = 0;
        if(chosenApps != null) {
            // All rows are deleted before inserting, so the table holds exactly the current
            // layout: one row per non-null slot with the app name and its slot index.
            AppUsageDao appUsageDao = SpeedTestDatabase.getInstance(this).appUsageDao();
            appUsageDao.deleteAll();
            for (int i = 0 ; i < chosenApps.length ; ++i) {
                if( chosenApps[i] != null) {
                    appUsageDao.insert(new LabelCount(chosenApps[i].result.appName, i));
                    // Counts saved apps that are still in their saved slot. Example: saved A at 0
                    // and B at 1; if A stays at 0 and B moves to 3, kept is 1 against a saved size
                    // of 2, so the result is RESULT_CHANGED.
                    if (chosenApps[i].savedValue == i) {
                        ++kept;
                    }
                }
            }
        }
        if (fromPerformanceTest) {
            setResult(RESULT_CONFIRMED, intent);
        } else if (savedApps.containsAll(selectedApps) && kept == savedApps.size()) {
            setResult(RESULT_NONE, intent);
        } else {
            setResult(RESULT_CHANGED, intent);
        }

        finish();

    }

    /**
     * Adds a grid tile for one installed app. It reads appGrid.getWidth(), which is only known
     * after layout, so it must run after the grid has been measured. Example: a 1080 px grid gives
     * tiles 270 px wide and 270 px plus 15 dp high, with a 15 dp top margin.
     */
    public static void addSlotView(AppChooserActivity activity, AppSpeedEntry entry) {
        AppSlot slot = activity.new AppSlot(entry);
        activity.appGrid.addView(slot.view);
        GridLayout.LayoutParams params = ((GridLayout.LayoutParams) slot.view.getLayoutParams());
        params.width = activity.appGrid.getWidth() / 4;
        params.height = Utils.dpToPx(activity, 15) + params.width;
        params.topMargin = Utils.dpToPx(activity,15);
        slot.view.setLayoutParams(params);
        slot.view.invalidate();
    }

    /**
     * CHOOSEABLE marks a tile in the grid, CHOSEN a tile placed in one of the six slots, and EMPTY
     * a slot with no app. The touch listener ignores EMPTY slots entirely.
     */
    public enum SlotState {
        CHOOSEABLE,
        CHOSEN,
        EMPTY
    }
    /**
     * Binds one slot view to an app and holds its drag-and-drop touch handling. The same class
     * backs grid tiles, the six target slots and the floating drag view, with the state telling
     * them apart.
     */
    public class AppSlot {
        public SlotState state = SlotState.EMPTY;
        public AppSpeedEntry app;
        /**
         * Made in each constructor and attached to the view by attachTouchListener.
         */
        public final View.OnTouchListener touchListener;
        public View view;
        public ImageView logoView;
        public ImageView logoBackgroundView;
        public TextView nameView;
        public LayoutInflater inflater;
        public AppSlot(AppSpeedEntry entry) {
            // Drag-and-drop handler for a grid tile; the other two constructors build the same
            // handler.
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false for empty slots leaves the touch to other views; it also
                    // means that once a slot turns EMPTY mid-gesture, this handler stops handling
                    // the rest of that gesture.
                    if (state == SlotState.EMPTY) {
                        return false;
                    }
                    boolean result = true;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Without an app, the down event is not consumed, and by Android's
                            // touch rules this view then gets no further events from the gesture.
                            result = false;
                            if (app != null) {
                                dragging = false;
                                touchStartTime = System.currentTimeMillis();
                                touchElapsed = 0;
                                touchDownX = motionEvent.getRawX();
                                touchDownY = motionEvent.getRawY();
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                // Stored so that a drag ending on no slot can animate the drag
                                // view back to where the tile sat.
                                lastLocation = location;
                                result = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // All of the up handling, including the reset at the end, runs only
                            // when the drag view exists.
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // A tap is an up inside this view, under 100 px from the down
                                // point on both axes and under 250 ms later. Example: an up after
                                // 120 ms and 30 px of movement is a tap, while one after 300 ms is
                                // not.
                                if (isPointInView(view, touchX, touchY) && Math.abs(touchX - touchDownX) < 100 && Math.abs(touchY - touchDownY) < 100 && touchElapsed < 250) {
                                    // a short tap in place leaves the slots as they are
                                } else if (dragging) {
                                    AppSpeedEntry[] appChoices = chosenApps;
                                    // A drop succeeds only onto a hovered slot that holds no app;
                                    // a hovered slot that is full counts like no slot at all and
                                    // goes to the animation branch.
                                    if (hoveredSlot != -1 && appChoices[hoveredSlot] == null) {
                                        appChoices[hoveredSlot] = dragSlot.app;
                                        // bindApp updates the slot's views but never sets its app
                                        // field, so markChosen must follow it to store the app and
                                        // move the state from EMPTY to CHOSEN.
                                        appSlots[hoveredSlot].bindApp(appChoices[hoveredSlot]);
                                        appSlots[hoveredSlot].markChosen(dragSlot.app);
                                        dragSlot.view.setVisibility(View.GONE);
                                        // The drag view is hidden and cleared once its app has
                                        // landed in the target slot.
                                        dragSlot.bindApp(null);
                                        if (state == SlotState.CHOOSEABLE) {
                                            // A grid tile dropped into a slot leaves the grid, and
                                            // its own object switches to CHOSEN.
                                            appGrid.removeView(view);
                                            state = SlotState.CHOSEN;
                                        } else if (state == SlotState.CHOSEN) {
                                            if (appChoices[hoveredSlot] != app && appChoices[hoveredSlot] == null) {
                                                app = null;
                                            }
                                        }
                                        // Leaves the drag slot CHOSEN with no app, the state
                                        // onCreate gives it.
                                        dragSlot.markChosen(null);
                                    } else {
                                        ViewAnimator viewAnimator = new ViewAnimator(AppChooserActivity.this);
                                        if (state == SlotState.CHOSEN) {
                                            // The drag came from a chosen slot but ended on no
                                            // free slot: the drag view flies to the next free grid
                                            // position. That position is found from the grid's
                                            // last child.
                                            int count = appGrid.getChildCount();
                                            if (count > 0) {
                                                View lastView = appGrid.getChildAt(count - 1);
                                                int[] location = Utils.getViewLocation(lastView);

                                                ViewGroup.LayoutParams lastViewParams = lastView.getLayoutParams();
                                                dragSlot.view.getLayoutParams().width = lastViewParams.width;
                                                dragSlot.view.getLayoutParams().height = lastViewParams.height;
                                                // With four columns, a child count that is a
                                                // multiple of 4 means the last tile ends a row. The
                                                // next spot is then one row down and three tile
                                                // widths to the left, at the first column; otherwise
                                                // it is one tile width to the right. Example: with 8
                                                // tiles the target is shifted down by one tile
                                                // height, and with 6 tiles it is shifted one width
                                                // to the right. In both cases it is moved up a
                                                // further 20 dp.
                                                boolean isLastInRow = count % appGrid.getColumnCount() == 0;
                                                int xOffset = isLastInRow ? -(lastViewParams.width * 3) : lastViewParams.width;
                                                int yOffset = isLastInRow ? lastViewParams.height : 0;
                                                yOffset -= Utils.dpToPx(AppChooserActivity.this, 20);
                                                viewAnimator.animate(dragSlot.view, location[0] + xOffset, location[1] + yOffset, 0, 100, new AppChooserHideAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                            }
                                        } else {
                                            // A grid tile dropped on no slot animates back to the
                                            // screen position stored at ACTION_DOWN.
                                            viewAnimator.animate(dragSlot.view, lastLocation[0], lastLocation[1], 0, 100, new AppChooserShowAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                        }

                                    }
                                }
                                // The performance button shows only while at least one of the six
                                // slots holds an app.
                                if (outer().chosenApps != null && Arrays.stream(outer().chosenApps).anyMatch(Objects::nonNull)) { // one is not null
                                    performanceButton.setVisibility(View.VISIBLE);
                                } else {
                                    performanceButton.setVisibility(View.GONE);
                                }
                                // After every up, the drag highlight is cleared, scrolling is
                                // enabled again and all drag tracking is reset, whether or not a
                                // drop happened.
                                dragSlot.nameView.setBackgroundResource(0);
                                scrollView.setEnableScrolling(true);
                                dragging = false;
                                dropSlot = hoveredSlot = -1;
                                result = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                // dragging starts only after the touch has been held for 250 ms
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // A drag begins only while the finger is still inside the touched
                                // view and the touch is older than 250 ms; ordinary moves before
                                // that let the scroll view scroll.
                                if (!dragging && isPointInView(view, touchX, touchY) && touchElapsed > 250) {
                                    hoveredSlot = -1;
                                    // Scrolling is turned off so the scroll view does not take the
                                    // drag's move events.
                                    scrollView.setEnableScrolling(false);
                                    dragging = true;
                                    dragSlot.view.setVisibility(View.VISIBLE);
                                    dragSlot.bindApp(app);
                                    // Same order as on drop: bindApp fills the drag view and sets
                                    // the state from the app, then markChosen stores the app and
                                    // makes the drag slot CHOSEN.
                                    dragSlot.markChosen(app);
                                    dragSlot.view.getLayoutParams().width = AppSlot.this.view.getWidth();
                                    dragSlot.view.getLayoutParams().height = AppSlot.this.view.getHeight();
                                    // A synthetic down event is handed to the drag view's own
                                    // listener, which onCreate sets to AppChooserTouchListener.
                                    // Its point is the finger shifted by half this view's size.
                                    // Example: a finger at (500, 800) over a 200 by 240 view gives
                                    // (400, 680).
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    if (state == SlotState.CHOOSEABLE) {
                                        // INVISIBLE, unlike GONE, keeps the tile's place in the
                                        // grid while its copy is dragged.
                                        view.setVisibility(View.INVISIBLE);
                                    } else if (state == SlotState.CHOSEN) {
                                        // Finds which of the six slots the drag was lifted out of,
                                        // so its chosenApps entry can be cleared.
                                        for (int i = 0; i < outer().appSlots.length; ++i) {
                                            if (isPointInView(appSlots[i].view, touchX, touchY)) {
                                                dropSlot = i;
                                                break;
                                            }
                                        }
                                        app = null;
                                        bindApp(null);
                                        // bindApp(null) has just made the slot EMPTY; setting it
                                        // back to CHOSEN keeps this listener handling the rest of
                                        // the gesture, since EMPTY slots return false at the top.
                                        state = SlotState.CHOSEN;
                                        chosenApps[dropSlot] = null;

                                    }
                                } else if (dragging) {
                                    // While dragging, the drag view's name gets a highlighted
                                    // border.
                                    dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    // Each move reissues the synthetic down to the drag view and
                                    // recomputes the hovered slot. If several slots contain the
                                    // point, the highest index wins. A slot the finger has left
                                    // clears hoveredSlot only if it was the one recorded.
                                    for (int i = 0; i < appSlots.length; ++i) {
                                        if (appSlots[i] != null && isPointInView(appSlots[i].view, touchX, touchY)) {
                                            hoveredSlot = i;
                                        } else if (hoveredSlot == i) {
                                            hoveredSlot = -1;
                                        }
                                    }
                                }
                                result = true;
                            }
                            break;
                    }
                    return result;
                }
            };
            // A tile for an installed app: it starts CHOOSEABLE, inflates its own view for the
            // grid, and only becomes visible once addSlotView adds it.
            state = SlotState.CHOOSEABLE;
            app = entry;
            inflater = LayoutInflater.from(AppChooserActivity.this);
            view = inflater.inflate(R.layout.activity_app_chooser_single_app,null);
            bindApp(entry);
            attachTouchListener();
        }
        // Empty slot backed by a view from the layout
        public AppSlot(int viewId) {
            // Same drag-and-drop handler as the grid-tile constructor, working on this slot's
            // state and app.
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (state == SlotState.EMPTY) {
                        return false;
                    }
                    boolean result = true;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // As for grid tiles, an empty slot or one without an app does not take
                            // the down event.
                            result = false;
                            if (app != null) {
                                dragging = false;
                                touchStartTime = System.currentTimeMillis();
                                touchElapsed = 0;
                                touchDownX = motionEvent.getRawX();
                                touchDownY = motionEvent.getRawY();
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                lastLocation = location;
                                result = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // Same tap test: inside the view, under 100 px of movement on each
                                // axis, and under 250 ms.
                                if (isPointInView(view, touchX, touchY) && Math.abs(touchX - touchDownX) < 100 && Math.abs(touchY - touchDownY) < 100 && touchElapsed < 250) {
                                    // a short tap in place leaves the slots as they are
                                } else if (dragging) {
                                    AppSpeedEntry[] appChoices = chosenApps;
                                    // A slot is filled only when it is hovered and its chosenApps
                                    // entry is null.
                                    if (hoveredSlot != -1 && appChoices[hoveredSlot] == null) {
                                        appChoices[hoveredSlot] = dragSlot.app;
                                        appSlots[hoveredSlot].bindApp(appChoices[hoveredSlot]);
                                        appSlots[hoveredSlot].markChosen(dragSlot.app);
                                        dragSlot.view.setVisibility(View.GONE);
                                        dragSlot.bindApp(null);
                                        if (state == SlotState.CHOOSEABLE) {
                                            appGrid.removeView(view);
                                            state = SlotState.CHOSEN;
                                        } else if (state == SlotState.CHOSEN) {
                                            if (appChoices[hoveredSlot] != app && appChoices[hoveredSlot] == null) {
                                                app = null;
                                            }
                                        }
                                        dragSlot.markChosen(null);
                                    } else {
                                        ViewAnimator viewAnimator = new ViewAnimator(AppChooserActivity.this);
                                        if (state == SlotState.CHOSEN) {
                                            int count = appGrid.getChildCount();
                                            if (count > 0) {
                                                View lastView = appGrid.getChildAt(count - 1);
                                                int[] location = Utils.getViewLocation(lastView);

                                                ViewGroup.LayoutParams lastViewParams = lastView.getLayoutParams();
                                                dragSlot.view.getLayoutParams().width = lastViewParams.width;
                                                dragSlot.view.getLayoutParams().height = lastViewParams.height;
                                                // Same next-free-grid-position calculation as for
                                                // grid tiles, using four columns.
                                                boolean isLastInRow = count % appGrid.getColumnCount() == 0;
                                                int xOffset = isLastInRow ? -(lastViewParams.width * 3) : lastViewParams.width;
                                                int yOffset = isLastInRow ? lastViewParams.height : 0;
                                                yOffset -= Utils.dpToPx(AppChooserActivity.this, 20);
                                                viewAnimator.animate(dragSlot.view, location[0] + xOffset, location[1] + yOffset, 0, 100, new AppChooserHideAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                            }
                                        } else {
                                            viewAnimator.animate(dragSlot.view, lastLocation[0], lastLocation[1], 0, 100, new AppChooserShowAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                        }

                                    }
                                }
                                // The button visibility follows whether any chosenApps entry is
                                // non-null.
                                if (outer().chosenApps != null && Arrays.stream(outer().chosenApps).anyMatch(Objects::nonNull)) { // one is not null
                                    performanceButton.setVisibility(View.VISIBLE);
                                } else {
                                    performanceButton.setVisibility(View.GONE);
                                }
                                dragSlot.nameView.setBackgroundResource(0);
                                scrollView.setEnableScrolling(true);
                                dragging = false;
                                dropSlot = hoveredSlot = -1;
                                result = true;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                // dragging starts only after the touch has been held for 250 ms
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // The 250 ms hold and the in-view check gate the start of a drag
                                // here too.
                                if (!dragging && isPointInView(view, touchX, touchY) && touchElapsed > 250) {
                                    hoveredSlot = -1;
                                    scrollView.setEnableScrolling(false);
                                    dragging = true;
                                    dragSlot.view.setVisibility(View.VISIBLE);
                                    dragSlot.bindApp(app);
                                    dragSlot.markChosen(app);
                                    dragSlot.view.getLayoutParams().width = AppSlot.this.view.getWidth();
                                    dragSlot.view.getLayoutParams().height = AppSlot.this.view.getHeight();
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    if (state == SlotState.CHOOSEABLE) {
                                        view.setVisibility(View.INVISIBLE);
                                    } else if (state == SlotState.CHOSEN) {
                                        for (int i = 0; i < outer().appSlots.length; ++i) {
                                            if (isPointInView(appSlots[i].view, touchX, touchY)) {
                                                dropSlot = i;
                                                break;
                                            }
                                        }
                                        // The slot is emptied and chosenApps cleared at dropSlot
                                        // before the drop, so the slot counts as free while the
                                        // app is carried.
                                        app = null;
                                        bindApp(null);
                                        state = SlotState.CHOSEN;
                                        chosenApps[dropSlot] = null;

                                    }
                                } else if (dragging) {
                                    dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    // Hover tracking scans all six slots on every move.
                                    for (int i = 0; i < appSlots.length; ++i) {
                                        if (appSlots[i] != null && isPointInView(appSlots[i].view, touchX, touchY)) {
                                            hoveredSlot = i;
                                        } else if (hoveredSlot == i) {
                                            hoveredSlot = -1;
                                        }
                                    }
                                }
                                result = true;
                            }
                            break;
                    }
                    return result;
                }
            };
            // An empty target slot bound to a view from the layout. The app field is still null
            // here, so bindApp(app) shows the empty look and sets EMPTY.
            state = SlotState.EMPTY;
            view = findViewById(viewId);
            bindApp(app);
            attachTouchListener();
        }
        // Chosen slot for the given app, backed by a view from the layout
        public AppSlot(AppSpeedEntry entry, int viewId) {
            // Same drag-and-drop handler again, here for a slot restored from saved apps.
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (state == SlotState.EMPTY) {
                        return false;
                    }
                    boolean result = true;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            result = false;
                            if (app != null) {
                                dragging = false;
                                touchStartTime = System.currentTimeMillis();
                                touchElapsed = 0;
                                touchDownX = motionEvent.getRawX();
                                touchDownY = motionEvent.getRawY();
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                lastLocation = location;
                                result = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // A short tap in place changes nothing; only a drag can move the
                                // restored app.
                                if (isPointInView(view, touchX, touchY) && Math.abs(touchX - touchDownX) < 100 && Math.abs(touchY - touchDownY) < 100 && touchElapsed < 250) {
                                    // a short tap in place leaves the slots as they are
                                } else if (dragging) {
                                    AppSpeedEntry[] appChoices = chosenApps;
                                    // Dropping is allowed only onto an empty slot; a full one
                                    // sends the drag view to the grid animation instead.
                                    if (hoveredSlot != -1 && appChoices[hoveredSlot] == null) {
                                        appChoices[hoveredSlot] = dragSlot.app;
                                        appSlots[hoveredSlot].bindApp(appChoices[hoveredSlot]);
                                        appSlots[hoveredSlot].markChosen(dragSlot.app);
                                        dragSlot.view.setVisibility(View.GONE);
                                        dragSlot.bindApp(null);
                                        if (state == SlotState.CHOOSEABLE) {
                                            appGrid.removeView(view);
                                            state = SlotState.CHOSEN;
                                        } else if (state == SlotState.CHOSEN) {
                                            if (appChoices[hoveredSlot] != app && appChoices[hoveredSlot] == null) {
                                                app = null;
                                            }
                                        }
                                        dragSlot.markChosen(null);
                                    } else {
                                        ViewAnimator viewAnimator = new ViewAnimator(AppChooserActivity.this);
                                        if (state == SlotState.CHOSEN) {
                                            int count = appGrid.getChildCount();
                                            if (count > 0) {
                                                View lastView = appGrid.getChildAt(count - 1);
                                                int[] location = Utils.getViewLocation(lastView);

                                                ViewGroup.LayoutParams lastViewParams = lastView.getLayoutParams();
                                                dragSlot.view.getLayoutParams().width = lastViewParams.width;
                                                dragSlot.view.getLayoutParams().height = lastViewParams.height;
                                                boolean isLastInRow = count % appGrid.getColumnCount() == 0;
                                                int xOffset = isLastInRow ? -(lastViewParams.width * 3) : lastViewParams.width;
                                                int yOffset = isLastInRow ? lastViewParams.height : 0;
                                                yOffset -= Utils.dpToPx(AppChooserActivity.this, 20);
                                                viewAnimator.animate(dragSlot.view, location[0] + xOffset, location[1] + yOffset, 0, 100, new AppChooserHideAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                            }
                                        } else {
                                            viewAnimator.animate(dragSlot.view, lastLocation[0], lastLocation[1], 0, 100, new AppChooserShowAction(AppSlot.this, dragSlot.view), new AccelerateInterpolator());
                                        }

                                    }
                                }
                                // Any non-null entry keeps the performance button visible.
                                if (outer().chosenApps != null && Arrays.stream(outer().chosenApps).anyMatch(Objects::nonNull)) { // one is not null
                                    performanceButton.setVisibility(View.VISIBLE);
                                } else {
                                    performanceButton.setVisibility(View.GONE);
                                }
                                dragSlot.nameView.setBackgroundResource(0);
                                scrollView.setEnableScrolling(true);
                                dragging = false;
                                dropSlot = hoveredSlot = -1;
                                result = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (outer().dragSlot.view != null) {
                                touchX = motionEvent.getRawX();
                                touchY = motionEvent.getRawY();
                                // dragging starts only after the touch has been held for 250 ms
                                touchElapsed = System.currentTimeMillis() - touchStartTime;
                                // A long press inside the view turns the gesture into a drag.
                                if (!dragging && isPointInView(view, touchX, touchY) && touchElapsed > 250) {
                                    hoveredSlot = -1;
                                    scrollView.setEnableScrolling(false);
                                    dragging = true;
                                    dragSlot.view.setVisibility(View.VISIBLE);
                                    dragSlot.bindApp(app);
                                    dragSlot.markChosen(app);
                                    dragSlot.view.getLayoutParams().width = AppSlot.this.view.getWidth();
                                    dragSlot.view.getLayoutParams().height = AppSlot.this.view.getHeight();
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    if (state == SlotState.CHOOSEABLE) {
                                        view.setVisibility(View.INVISIBLE);
                                    } else if (state == SlotState.CHOSEN) {
                                        for (int i = 0; i < outer().appSlots.length; ++i) {
                                            if (isPointInView(appSlots[i].view, touchX, touchY)) {
                                                dropSlot = i;
                                                break;
                                            }
                                        }
                                        app = null;
                                        bindApp(null);
                                        state = SlotState.CHOSEN;
                                        // Indexes chosenApps with the slot found under the finger.
                                        chosenApps[dropSlot] = null;

                                    }
                                } else if (dragging) {
                                    dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touchX - (view.getWidth() / 2), touchY - (view.getHeight() / 2), 0);
                                    dragSlot.view.dispatchTouchEvent(motionEvent);
                                    for (int i = 0; i < appSlots.length; ++i) {
                                        if (appSlots[i] != null && isPointInView(appSlots[i].view, touchX, touchY)) {
                                            hoveredSlot = i;
                                        } else if (hoveredSlot == i) {
                                            hoveredSlot = -1;
                                        }
                                    }
                                }
                                result = true;
                            }
                            break;
                    }
                    return result;
                }
            };
            // A slot restored from a saved app: it starts CHOSEN with the app bound, and its name
            // label is hidden after bindApp has shown it.
            state = SlotState.CHOSEN;
            app = entry;
            view = findViewById(viewId);
            bindApp(entry);
            nameView.setVisibility(View.GONE);
            attachTouchListener();
        }
        /**
         * The enclosing activity, the same object outer() returns.
         */
        public final AppChooserActivity outer = AppChooserActivity.this;
        final AppChooserActivity outer() {
            return AppChooserActivity.this;
        }
        /**
         * Sets only the state and app field and touches no views, so it is called after bindApp to
         * override the EMPTY state bindApp gives for null.
         */
        public final void markChosen(AppSpeedEntry app) {
            state = SlotState.CHOSEN;
            this.app = app;
        }

        /**
         * Looks up the slot's child views on each call and caches them in the fields. A null app
         * shows a blank logo inside a white ring, hides the name and sets EMPTY. A non-null app
         * shows its name and the icon found by its resource name, and leaves the state unchanged.
         * The app field is never assigned here.
         */
        public final void bindApp(AppSpeedEntry app) {
            nameView = view.findViewById(R.id.tvName);
            logoView = view.findViewById(R.id.ivAppLogo);
            logoBackgroundView = view.findViewById(R.id.ivAppLogoBackground);
            if (app == null) {
                state = SlotState.EMPTY;
                nameView.setVisibility(View.GONE);
                logoView.setImageResource(0);
                logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);
            } else {
                nameView.setText(app.result.appName);
                // The drawable is found by name at runtime through ResourceUtils.
                logoView.setImageResource(ResourceUtils.getResourceId(app.result.iconResourceName(), Drawable.class, AppChooserActivity.this));
                logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);
            }
            if (app != null && !app.hasSaved) {
                nameView.setText(app.result.appName);
            }
        }
        public final void attachTouchListener() {
            view.setOnTouchListener(touchListener);
        }
    }

    /**
     * Bounds are inclusive and in screen coordinates, matching getRawX and getRawY. Example: a
     * view at (100, 200) that is 50 by 60 contains x from 100 to 150 and y from 200 to 260.
     */
    public final boolean isPointInView(View view, float x, float y) {
        int location[] = new int[]{0, 0};
        view.getLocationOnScreen(location);
        return location[0] <= x && x <= (location[0] + view.getWidth()) &&
                location[1] <= y && y <= (location[1] + view.getHeight());
    }

    @Override
    public void onMonsterClicked() {
        AppChooserTipDialog tipOwner = new AppChooserTipDialog(this);
        controller.pendingAction = tipOwner;
        if (controller.ready) {
            tipOwner.showTip();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);

        ViewGroup activityView = findViewById(R.id.activity_app_chooser);

        PerformanceConfigLoader testRepository = Application.getTestRepository();
        // Installed apps come from the shared test repository, and the saved apps from the same
        // repository's matched results.
        installedApps = testRepository.buildResults();
        savedApps = testRepository.getMatchedResults();

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(R.string.app_chooser_title);
        }

        // Six fixed slots. Saved apps come back in the slots they were saved from.
        AppSpeedEntry[] apps = new AppSpeedEntry[6];
        AppSlot[] appSlots = new AppSlot[6];
        ArrayList<AppSpeedEntry> savedList = new ArrayList<>(savedApps);
        int[] emptyViewResources = new int[] { R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4, R.id.appEmpty5, R.id.appEmpty6 };
        int count = 0;
        // count advances for every non-null saved entry, whether or not it was placed.
        for (AppSpeedEntry app : savedList) {
            if( app == null) {
                continue;
            }
            // An entry whose savedValue is outside 0..5 places no app. Entries beyond the sixth
            // are ignored.
            if( app.savedValue >= 0 && app.savedValue < 6) {
                if(count >= 0 && count < 6) {
                    apps[app.savedValue] = app;
                    // A saved app is put into the layout view for its saved index, as a CHOSEN
                    // slot.
                    appSlots[app.savedValue] = new AppSlot(app, emptyViewResources[app.savedValue]);
                }
            }
            ++count;
        }
        // Every index no saved app claimed gets an empty slot, so all six entries of appSlots are
        // non-null, which the touch handlers rely on when they scan it.
        for (count = 0; count < 6; ++count) {
            if (appSlots[count] == null) appSlots[count] = new AppSlot(emptyViewResources[count]);
        }
        chosenApps = apps;
        this.appSlots = appSlots;

        scrollView = findViewById(R.id.app_chooser_scrollview);

        appGrid = findViewById(R.id.glApp_chooser);
        appGrid.setColumnCount(4);
        // Integer division: 10 installed apps give (10 + 1) / 4 = 2 rows.
        int rowCount = (installedApps.size() + 1) / 4;
        appGrid.setRowCount(rowCount);
        // Posting to the grid defers the task to a later pass of the main thread; the grid width
        // that addSlotView divides is only known after layout.
        appGrid.post(new AppChooserRefreshTask(AppChooserActivity.this));

        // The slot object is used only to hide the tempViewAnimation view and is not kept.
        new AppSlot(R.id.tempViewAnimation).view.setVisibility(View.GONE);

        dragSlot = new AppSlot(R.id.tempView);
        // The constructor leaves the drag slot EMPTY; it is forced to CHOSEN, and its own listener
        // is then replaced at once by AppChooserTouchListener.
        dragSlot.state = SlotState.CHOSEN;
        dragSlot.view.setVisibility(View.GONE);
        dragSlot.view.setOnTouchListener(new AppChooserTouchListener(AppChooserActivity.this));
		
        // No slot is hovered when the screen opens.
        hoveredSlot = -1;

        Button requestMoreAppsButton = findViewById(R.id.btRequestMoreApps);
        requestMoreAppsButton.setOnClickListener(new RequestMoreAppsListener(AppChooserActivity.this));

        performanceButton = findViewById(R.id.testPerformance);
        performanceButton.setOnClickListener(new TestAppPerformanceListener(AppChooserActivity.this) );

        // The controller is attached to the root view here; onResume then gives it this activity
        // as host.
        controller = new AnimatedView();
        controller.attachTo(activityView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the slots and finishes with a result code; returning true stops the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host and pending tip action are cleared while paused, so the controller does not act
        // on this activity until onResume sets them again.
        if( controller != null) {
            controller.host = null;
            controller.pendingAction = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // controller is created in onCreate, which always runs before onResume, so it is non-null
        // here.
        controller.host = this;
        AppChooserTipCallback tipOwner = new AppChooserTipCallback(this);
        controller.pendingAction = tipOwner;
        // If the controller is not yet ready, the tip waits as the pending action.
        if (controller.ready) {
            tipOwner.showTip();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if( handler != null) {
            // Drops any pending refreshTask run so the tip is not refreshed after the screen is
            // stopped.
            handler.removeCallbacks(refreshTask);
        }

        if( controller != null) {
            TextView tipView = controller.tipView;
            // The tip is hidden only when it is on screen.
            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                controller.hideTip();
            }
        }
    }
}
