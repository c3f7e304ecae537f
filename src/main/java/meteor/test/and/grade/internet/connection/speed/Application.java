/*
 * Sets up the app process: it forces the light theme, builds and starts the Koin dependency graph,
 * stores the instance for static context access, registers the upgrade receiver and initialises
 * the consent tracker. Analytics is then initialised only when the running process's name equals
 * the package name. The static getters resolve the consent handler and the performance config
 * loader from the global Koin context, so they work only once onCreate has called
 * initDependencies.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import app.coverage.di.TileModules;
import app.common.Analytics;
import app.config.di.ConfigModule;
import app.consent.ConsentHandler;
import app.di.modules.DependencyModules;
import app.speedtest.SpeedTestStateMapper;
import app.speedtest.model.performance.PerformanceConfigLoader;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;

public class Application extends MultiDexApplication {

    /**
     * Set in onCreate after initDependencies, so getContext called before that point
     * dereferences null.
     */
    public static Application instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Resolved from the global Koin context on every call rather than cached, so it must not be
     * called before startKoin has run in initDependencies.
     */
    public static ConsentHandler getTracker() {
        return KoinJavaComponent.get(ConsentHandler.class);
    }

    public static PerformanceConfigLoader getTestRepository() {
        return KoinJavaComponent.get(PerformanceConfigLoader.class);
    }


    public final void initDependencies() {
        // The dependency graph must be built and started before getTracker and getTestRepository
        // look up classes through KoinJavaComponent.get.
        KoinApplication dependencyGraph = KoinExtKt.androidContext(KoinApplication.init(), this);
        // Every provider the static getters and the activities look up must come from one of these
        // four modules, because they all go into this one graph.
        dependencyGraph.modules(DependencyModules.INSTANCE.getAppModule(),
                SpeedTestStateMapper.INSTANCE.getModule(),
                TileModules.INSTANCE.getModule(),
                ConfigModule.INSTANCE.getModule());

        // startKoin makes this graph the global context that KoinJavaComponent.get reads from.
        GlobalContextExtKt.startKoin(GlobalContext.INSTANCE, dependencyGraph);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Night mode is forced off for the whole process before any activity is created, so every
        // screen starts in the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        initDependencies();

        instance = this;

        AppUpgradedReceiver.register(this);

        // This works only because initDependencies has already started Koin a few lines above;
        // moving this call earlier would break the lookup.
        getTracker().init();

        // Analytics is only initialised in the app's main process
        boolean isMainProcess = false;
        // The loop looks for the entry whose pid equals this process's pid, and the first match
        // decides. A null ActivityManager or a null process list leaves the list empty, so
        // isMainProcess stays false and analytics is skipped.
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes;
        if (activityManager == null) {
            processes = new ArrayList<>();
        } else {
            processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                processes = new ArrayList<>();
            }
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid != myPid) {
                continue;
            }
            String processName = info.processName;
            // The name must match exactly, so a secondary process whose name adds a suffix to the
            // package name matches the pid but still counts as not main.
            if (processName != null && processName.equals("meteor.test.and.grade.internet.connection.speed")) {
                isMainProcess = true;
            }
            break;
        }

        if (isMainProcess) {
            Analytics.INSTANCE.init(this);
        }
    }
}
