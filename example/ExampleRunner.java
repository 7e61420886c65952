import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsania.bridge.NativeManager;
import com.mover.twswy.example.GameActivity;
import com.mover.twswy.standin.AccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The game engine's stand-in. Starts GameActivity under Robolectric and the server stand-in, then
 * runs each line of the calls file (system property example.calls) as the engine would and
 * prints what comes back.
 *
 * A line is {@code Class.method {json}}; blank lines and lines starting with # are skipped.
 * Class is a bridge class of com.jalsania.wrap (OneSDKWrap, NotificationLocalXingeWrap,
 * NotificationPushWrap), BtToutiaoSDKManager (called on its instance), or a stand-in's own class
 * for what the phone and the servers hold (FacebookNetwork, AccountServer). An entry point taking
 * one String gets the JSON text; other parameters are filled in order: a Context or Activity with
 * the game's activity, the rest with the JSON object's values in their order. A line
 * {@code name = Class.method {json}} keeps the returned value; $name in a later line stands for it.
 * Class Device acts for the phone (its ANDROID_ID is set from the start): Device.alarms lists the
 * scheduled alarms, Device.fireAlarms lets them go off, Device.notifications lists the
 * notification bar, Device.clickNotification taps the newest notification,
 * Device.addGoogleAccount {"name":..} adds a Google account, Device.wait {"seconds":..} lets time
 * pass. A started activity that finishes hands its result to the one below it when that one
 * started it for a result.
 * Class Screen acts for the person on the top window, a showing dialog or else the top activity
 * (activities the calls start are built unless already there): Screen.show lists its views,
 * Screen.type {"id":..,"text":..} fills a field (or the first field in the row with that id),
 * Screen.tap {"id":..} or {"text":..} clicks a view, Screen.back presses back.
 *
 * Printed: "=" a return value, "<-" a message sent back through NativeManager.sendMessage,
 * "started" an activity the call started, "tracked" an event the Toutiao stand-in recorded,
 * "log" a log line of the push path, "toast" a toast, "!" an exception the call threw.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    private static final String[] PACKAGES = {"com.jalsania.wrap.", "com.garvobex.toutiao.sdk.", "com.facebook.",
            "com.mover.twswy.standin."};
    /** Log tags of the push path shown in the output. */
    private static final List<String> LOG_TAGS = Arrays.asList("NotificationPushWrap", "XGPushManager", "push");

    private Activity activity;
    private int logsShown;
    private int toastsShown;
    /** The activities on screen, the game's at the bottom. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The request code each screen was started for, -1 when no result is asked for. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Values that "name = ..." lines kept, typed into later lines as $name. */
    private final Map<String, String> values = new HashMap<>();

    @Test
    public void run() throws Exception {
        AccountServer.ensureStarted();
        System.out.println("> server stand-in started on 127.0.0.1:" + AccountServer.PORT);
        NativeManager.setMessageListener(new NativeManager.MessageListener() {
            @Override
            public void onMessage(String message) {
                System.out.println("  <- " + message);
            }
        });
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d3f9a1c27e84b60");
        System.out.println("> GameActivity started");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        screens.add(controller);
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            call(line);
            settle();
        }
        System.out.println("> GameActivity finishing");
        if (screens.size() == 1) {
            controller.pause();
        }
        controller.stop().destroy();
        settle();
    }

    private void call(String line) throws Exception {
        String keep = null;
        if (line.matches("\\w+ = .*")) {
            keep = line.substring(0, line.indexOf(' '));
            line = line.substring(line.indexOf('=') + 1).trim();
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            line = line.replace("$" + value.getKey(), value.getValue());
        }
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String json = space < 0 ? "{}" : line.substring(space + 1).trim();
        String className = name.substring(0, name.lastIndexOf('.'));
        String methodName = name.substring(name.lastIndexOf('.') + 1);
        try {
            if (className.equals("Device")) {
                device(methodName, new JSONObject(json));
                return;
            }
            if (className.equals("Screen")) {
                screen(methodName, new JSONObject(json));
                return;
            }
            Class<?> cls = findClass(className);
            Method method = pick(cls, methodName);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null);
            Object result = method.invoke(target, arguments(method, json));
            if (method.getReturnType() != void.class) {
                System.out.println("  = " + result);
            }
            if (keep != null) {
                values.put(keep, String.valueOf(result));
            }
        } catch (InvocationTargetException e) {
            System.out.println("  ! " + e.getCause());
        }
    }

    private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    /** The engine's form: one String when there is one, else the overload with most parameters. */
    private static Method pick(Class<?> cls, String name) throws NoSuchMethodException {
        Method found = null;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (cls.getName().startsWith(PACKAGES[0]) && types.length == 1 && types[0] == String.class) {
                return m;
            }
            if (found == null || types.length > found.getParameterCount()) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(cls.getSimpleName() + "." + name);
        }
        return found;
    }

    private Object[] arguments(Method method, String json) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        if (method.getDeclaringClass().getName().startsWith(PACKAGES[0]) && types.length == 1 && types[0] == String.class) {
            args[0] = json;
            return args;
        }
        JSONObject values = new JSONObject(json);
        Iterator<String> keys = values.keys();
        for (int i = 0; i < types.length; i++) {
            if (Context.class.isAssignableFrom(types[i])) {
                args[i] = activity;
                continue;
            }
            Object value = values.get(keys.next());
            if (types[i] == String.class) {
                args[i] = String.valueOf(value);
            } else if (types[i] == int.class) {
                args[i] = ((Number) value).intValue();
            } else if (types[i] == long.class) {
                args[i] = ((Number) value).longValue();
            } else {
                args[i] = value;
            }
        }
        return args;
    }

    private void device(String action, JSONObject args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        if (action.equals("alarms")) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
                System.out.println("  alarm at " + format.format(new Date(alarm.triggerAtTime))
                        + ": date=" + extras.getString("date") + " hour=" + extras.getString("hour")
                        + " min=" + extras.getString("min") + " title=" + extras.getString("title")
                        + " content=" + extras.getString("content") + " activity=" + extras.getString("activity"));
            }
        } else if (action.equals("fireAlarms")) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                alarms.fireAlarm(alarm);
            }
            settle();
            device("notifications", args);
        } else if (action.equals("notifications")) {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                System.out.println("  notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        } else if (action.equals("clickNotification")) {
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            shown.get(shown.size() - 1).contentIntent.send();
        } else if (action.equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(args.getLong("seconds")));
        } else if (action.equals("addGoogleAccount")) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(args.getString("name"), "com.google"));
        } else {
            throw new NoSuchMethodException("Device." + action);
        }
    }

    private void screen(String action, JSONObject args) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean onDialog = dialog != null && dialog.isShowing();
        Activity top = screens.get(screens.size() - 1).get();
        if (action.equals("back")) {
            if (onDialog) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
            return;
        }
        if (action.equals("show")) {
            System.out.println("  window " + (onDialog ? dialog : top).getClass().getSimpleName());
        }
        List<View> views = new ArrayList<>();
        collect((onDialog ? dialog.getWindow() : top.getWindow()).getDecorView(), views);
        for (View v : views) {
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            String text = v instanceof TextView ? ((TextView) v).getText().toString()
                    : v instanceof WebView ? ((WebView) v).getUrl() : "";
            if (action.equals("show")) {
                if (v.isClickable() || !text.isEmpty() || v instanceof EditText) {
                    System.out.println("  " + id + " " + v.getClass().getSimpleName() + " '" + text + "'"
                            + (v instanceof EditText && text.isEmpty() ? " (" + ((EditText) v).getHint() + ")" : "")
                            + (v instanceof Checkable && ((Checkable) v).isChecked() ? " [x]" : ""));
                }
            } else if (args.has("id") ? id.equals(args.optString("id")) : text.equals(args.optString("text"))) {
                if (action.equals("type")) {
                    // The field itself, or the first field in the row with that id.
                    List<View> row = new ArrayList<>();
                    collect(v, row);
                    row.stream().filter(f -> f instanceof EditText).findFirst()
                            .ifPresent(f -> ((EditText) f).setText(args.optString("text")));
                    return;
                }
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        if (!action.equals("show")) {
            System.out.println("  ! no view " + args);
        }
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * Lets posted and background work (server answers) finish while the clock moves on, builds
     * started activities and drops finished ones, then prints what the app started, the latest
     * toast and what the Toutiao stand-in recorded.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                Intent started = forResult.intent;
                System.out.println("  started: " + (started.getComponent() != null
                        ? started.getComponent().getClassName() : started.getAction()));
                Class<? extends Activity> cls = started.getComponent() == null ? null
                        : Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                if (cls != null && screens.stream().noneMatch(c -> c.get().getClass() == cls)) {
                    screens.get(screens.size() - 1).pause();
                    screens.add(Robolectric.buildActivity(cls, started).setup());
                    requestCodes.put(screens.get(screens.size() - 1).get(), forResult.requestCode);
                }
            }
            for (int s = screens.size() - 1; s > 0; s--) {
                Activity screen = screens.get(s).get();
                if (screen.isFinishing()) {
                    screens.remove(s).pause().stop().destroy();
                    // As Android does, the result goes back to the screen that asked for it.
                    if (requestCodes.remove(screen) >= 0) {
                        shadowOf(screens.get(s - 1).get()).receiveResult(screen.getIntent(),
                                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    }
                    if (s == screens.size()) {
                        screens.get(s - 1).resume();
                    }
                }
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("AppLog")) {
                System.out.println("  tracked: " + item.msg);
            } else if (LOG_TAGS.contains(item.tag)) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
    }
}
