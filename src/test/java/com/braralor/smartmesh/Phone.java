package com.braralor.smartmesh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AbsSeekBar;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The phone's part, for AppHost and for tests: starts the activities and services that the app
 * starts (a back stack with results), idles the main looper, and carries out a person's commands
 * on the top window: tap/long/type/touch ID[#N], swipe ID X1 Y1 X2 Y2, shake, camera FILE.png, back, wait MS, shot FILE.png, screen;
 * answer FILE answers the last startActivityForResult handed to another app as a gallery (the file's Uri) or a camera would.
 * {@link #run} returns what a command printed: new outgoing intents and toasts, then the screen.
 * Binding to the app's services needs the {@link Services} shadow: {@code @Config(shadows = Phone.Services.class)}.
 */
public class Phone {
    private static Phone current;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<ComponentName, Running> services = new HashMap<>();
    private final StringBuilder out = new StringBuilder();
    private int toastsSeen;
    /** The last startActivityForResult handed to another app, until answered: who asked, what and with which code. */
    private Entry askedBy;
    private Intent asked;
    private int askedCode;

    /** An activity on the back stack. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode;
        boolean resumed, stopped;
        final List<Object[]> results = new ArrayList<>();

        Activity activity() {
            return controller.get();
        }
    }

    /** A service of the app that is running. */
    private static class Running {
        Service service;
        boolean started;
        int startId;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Map<ServiceConnection, Intent.FilterComparison> connections = new HashMap<>();
    }

    /** A command the phone can't carry out (unknown command, no such view); the app is not at fault. */
    public static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** Starts the manifest's launcher activity (Robolectric has created the Application). */
    public static Phone start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        return start(main.setPackage(null).setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts the activity that the intent names, as the app would. */
    public static Phone start(Intent intent) {
        // The screen draws its frames, so view animations end as on a phone (their end starts pull-to-refresh).
        ShadowView.setUseRealDrawTraversals(true);
        Phone phone = phone();
        phone.pump();
        phone.startActivity(intent, -1);
        phone.pump();
        return phone;
    }

    /** The phone of the running application (one per test). */
    static Phone phone() {
        if (current == null || current.app != RuntimeEnvironment.getApplication()) {
            current = new Phone();
        }
        return current;
    }

    /**
     * Carries out one command and returns what it printed: new outgoing intents and toasts, then the
     * screen. Throws Refused for a command it can't carry out; what the app throws comes through.
     */
    public String run(String command) {
        pump();
        String[] w = Arrays.copyOf(command.trim().split(" +", 3), 3);
        String arg = w[1] == null ? "" : w[1], rest = w[2] == null ? "" : w[2].trim();
        try {
            switch (w[0]) {
                case "tap": tap(find(arg), false); break;
                case "long": tap(find(arg), true); break;
                case "type": type(find(arg), rest); break;
                case "touch":
                    String[] xy = rest.split(" +");
                    if (xy.length != 2) throw new Refused("touch ID X Y");
                    touch(find(arg), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    break;
                case "swipe":
                    String[] at = rest.split(" +");
                    if (at.length != 4) throw new Refused("swipe ID X1 Y1 X2 Y2");
                    PhoneHardware.swipe(find(arg), Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]));
                    break;
                case "shake": PhoneHardware.shake(); break;
                case "camera": PhoneHardware.camera(new File(arg)); break;
                case "back": back(); break;
                case "wait": waitFor(Long.parseLong(arg)); break;
                case "shot": shot(arg); break;
                case "answer": answer(arg); break;
                case "screen": case "": break;
                default: throw new Refused("unknown command: " + command.trim());
            }
        } catch (NumberFormatException e) {
            throw new Refused("not a number in: " + command.trim());
        }
        pump();
        String printed = out.append(screen()).toString();
        out.setLength(0);
        return printed;
    }

    /** The activity on top of the back stack, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The view that ID[#N] names on the top window (N counts the views with that id, from 1). */
    public View find(String target) {
        String[] t = target.split("#", 2);
        int n = t.length > 1 ? Integer.parseInt(t[1]) : 1;
        for (View v : views(window())) {
            if (t[0].equals(idName(v)) && --n == 0) {
                return v;
            }
        }
        throw new Refused(target.isEmpty() ? "which view?" : "no view " + target + " on the screen");
    }

    // ---- the phone: activities, services, looper ----

    /** Starts what the app started and closes what it finished, idling the main looper until all is done. */
    private void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            boolean changed = startServices() | stopServices() | startActivities() | closeFinished();
            if (!changed && looper.isIdle()) {
                break;
            }
            looper.idle();
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text == null && toast.getView() != null) {
                StringBuilder b = new StringBuilder();
                for (View v : views(toast.getView())) {
                    if (v instanceof TextView) b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
                }
                text = b.toString();
            }
            out.append("toast: ").append(text).append('\n');
        }
    }

    private boolean startActivities() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, r);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult r : started) {
            startActivity(r.intent, r.requestCode);
        }
        return !started.isEmpty();
    }

    private void startActivity(Intent intent, int requestCode) {
        ComponentName cn = ours(intent, true);
        if (cn == null) {
            out.append("intent: ").append(describe(intent)).append('\n');
            if (requestCode >= 0 && !stack.isEmpty()) {
                askedBy = stack.get(stack.size() - 1);
                asked = intent;
                askedCode = requestCode;
            }
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        List<Entry> cleared = new ArrayList<>();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size() && cleared.isEmpty(); i++) {
                if (stack.get(i).activity().getClass().getName().equals(cn.getClassName())) {
                    cleared.addAll(stack.subList(i, stack.size()));
                }
            }
        }
        Entry e = new Entry();
        e.caller = requestCode >= 0 ? below : null;
        e.requestCode = requestCode;
        e.controller = Robolectric.buildActivity(load(cn, Activity.class), new Intent(intent).setComponent(cn));
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        stack.add(e);
        e.controller.setup();
        // a phone gives the window focus once its first frame is laid out
        shadowOf(Looper.getMainLooper()).idle();
        e.controller.windowFocusChanged(true);
        e.resumed = true;
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        for (Entry c : cleared) {
            stack.remove(c);
            c.controller.destroy();
        }
    }

    /** Closes finished activities; the one below the top comes back and receives the result. */
    private boolean closeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            changed = true;
            stack.remove(i);
            if (e.caller != null && stack.contains(e.caller)) {
                ShadowActivity s = shadowOf(e.activity());
                e.caller.results.add(new Object[] {e.requestCode, s.getResultCode(), s.getResultIntent()});
            }
            if (e.resumed) {
                e.controller.pause();
            }
            Entry now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (i == stack.size() && now != null && !now.activity().isFinishing()) {
                if (now.stopped) {
                    now.controller.restart();
                }
                deliver(now);
                now.controller.resume().topActivityResumed(true);
                now.resumed = true;
                now.stopped = false;
            }
            if (!e.stopped) {
                e.controller.stop();
            }
            e.controller.destroy();
        }
        return changed;
    }

    private static void deliver(Entry e) {
        for (Object[] r : e.results) {
            ReflectionHelpers.callInstanceMethod(Activity.class, e.activity(), "dispatchActivityResult",
                    ClassParameter.from(String.class, null), ClassParameter.from(int.class, r[0]),
                    ClassParameter.from(int.class, r[1]), ClassParameter.from(Intent.class, r[2]),
                    ClassParameter.from(String.class, "phone"));
        }
        e.results.clear();
    }

    /**
     * The other app answers RESULT_OK: a camera (IMAGE_CAPTURE) with the picture as the "data" bitmap,
     * a gallery or picker with the file's Uri. The asking activity gets it as it comes back (now, if on top).
     */
    private void answer(String file) {
        File f = new File(file).getAbsoluteFile();
        if (asked == null || !stack.contains(askedBy)) {
            throw new Refused("no app was asked for a result");
        }
        if (!f.isFile()) {
            throw new Refused("no file " + file);
        }
        Intent data = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            data.putExtra("data", BitmapFactory.decodeFile(f.getPath()));
        } else {
            data.setData(Uri.fromFile(f));
        }
        askedBy.results.add(new Object[] {askedCode, Activity.RESULT_OK, data});
        asked = null;
        if (askedBy == stack.get(stack.size() - 1)) {
            askedBy.controller.pause();
            deliver(askedBy);
            askedBy.controller.resume().topActivityResumed(true);
        }
    }

    private boolean startServices() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            ComponentName cn = ours(intent, false);
            if (cn == null) {
                out.append("intent: ").append(describe(intent)).append('\n');
            } else {
                Running s = service(cn, intent);
                s.started = true;
                s.service.onStartCommand(intent, 0, ++s.startId);
            }
        }
        return changed;
    }

    /** stopSelf / stopService: a started service stops, and goes once nothing is bound to it. */
    private boolean stopServices() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            Running s = services.get(intent.getComponent());
            if (s != null) {
                s.started = false;
            }
        }
        for (Map.Entry<ComponentName, Running> e : new ArrayList<>(services.entrySet())) {
            Running s = e.getValue();
            if (s.started && shadowOf(s.service).isStoppedBySelf()) {
                s.started = false;
            }
            if (!s.started && s.connections.isEmpty()) {
                services.remove(e.getKey());
                s.service.onDestroy();
                changed = true;
            }
        }
        return changed;
    }

    private Running service(ComponentName cn, Intent intent) {
        Running s = services.get(cn);
        if (s == null) {
            s = new Running();
            s.service = Robolectric.buildService(load(cn, Service.class), new Intent(intent).setComponent(cn)).get();
            services.put(cn, s);
            s.service.onCreate();
        }
        return s;
    }

    /** bindService: on the main looper, the service is created if need be, bound, and its binder handed over. */
    boolean bind(final Intent intent, final ServiceConnection conn, final int flags) {
        final ComponentName cn = ours(intent, false);
        if (cn == null) {
            out.append("intent: ").append(describe(intent)).append('\n');
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!services.containsKey(cn) && (flags & Context.BIND_AUTO_CREATE) == 0) {
                    return;
                }
                Running s = service(cn, intent);
                Intent.FilterComparison key = new Intent.FilterComparison(intent);
                if (!s.binders.containsKey(key)) {
                    s.binders.put(key, s.service.onBind(intent));
                }
                s.connections.put(conn, key);
                if (s.binders.get(key) != null) {
                    conn.onServiceConnected(cn, s.binders.get(key));
                } else {
                    conn.onNullBinding(cn);
                }
            }
        });
        return true;
    }

    /** unbindService: a service that was only bound goes when its last connection does. */
    void unbind(final ServiceConnection conn) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<ComponentName, Running> e : new ArrayList<>(services.entrySet())) {
                    Running s = e.getValue();
                    if (s.connections.remove(conn) != null && s.connections.isEmpty() && !s.started) {
                        for (Intent.FilterComparison key : s.binders.keySet()) {
                            s.service.onUnbind(key.getIntent());
                        }
                        services.remove(e.getKey());
                        s.service.onDestroy();
                    }
                }
            }
        });
    }

    /** The component in our package that the intent reaches, or null when it goes to another app. */
    private ComponentName ours(Intent intent, boolean activity) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = activity ? app.getPackageManager().resolveActivity(intent, 0)
                    : app.getPackageManager().resolveService(intent, 0);
            if (ri != null) {
                cn = activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                        : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
        }
        return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
    }

    private static <T> Class<? extends T> load(ComponentName cn, Class<T> kind) {
        try {
            return Class.forName(cn.getClassName(), true, Phone.class.getClassLoader()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + cn.getClassName(), e);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder("Intent { " + intent.toShortString(false, true, false, false) + " }");
        Bundle extras = intent.getExtras();
        for (String k : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
            Object v = extras.get(k);
            b.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v);
        }
        return b.toString();
    }

    // ---- a person's commands ----

    /** A tap (or long press) reaches the view or the nearest clickable one around it, or the list item it is in. */
    private void tap(View v, boolean longPress) {
        for (View x = v; x != null; ) {
            ViewParent p = x.getParent();
            boolean clickable = longPress ? x.isLongClickable() : x.isClickable();
            if (p instanceof AdapterView && !(p instanceof AbsSpinner) && !clickable) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(x);
                if (!longPress) {
                    list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, x, pos, list.getItemIdAtPosition(pos));
                }
                return;
            }
            if (clickable) {
                if (x.isEnabled() && longPress) {
                    x.performLongClick();
                } else if (x.isEnabled()) {
                    x.performClick();
                }
                return;
            }
            x = p instanceof View ? (View) p : null;
        }
    }

    private void type(View v, String text) {
        if (!(v instanceof EditText)) {
            throw new Refused(idName(v) + " is no EditText");
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(text.length());
    }

    /** A press (down, up) at fractions of the view's size. */
    private void touch(View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(t, t, action, at[0] + fx * v.getWidth(), at[1] + fy * v.getHeight(), 0);
            ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            ev.offsetLocation(-at[0], -at[1]);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** The back key, to the top window. */
    private void back() {
        View root = window();
        long t = SystemClock.uptimeMillis();
        if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
    }

    /** Real time and the looper's clock go on together, in steps of 50 ms. */
    private void waitFor(long ms) {
        for (long left = ms; left > 0; left -= 50) {
            try {
                Thread.sleep(Math.min(50, left));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            pump();
        }
    }

    private void shot(String file) {
        View root = window();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0 || !file.endsWith(".png")) {
            throw new Refused(root == null || root.getWidth() == 0 ? "nothing on the screen" : "shot FILE.png");
        }
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        } catch (IOException e) {
            throw new Refused("can't write " + file + ": " + e.getMessage());
        }
        out.append("shot: ").append(file).append(' ').append(root.getWidth()).append('x').append(root.getHeight()).append('\n');
    }

    // ---- the screen ----

    /** The top window: a dialog or popup shown over the top activity, else the activity's own window. */
    public View window() {
        if (top() == null) {
            return null;
        }
        View decor = top().getWindow().getDecorView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != decor; i--) {
            View w = windows.get(i);
            boolean activity = false;
            for (Entry e : stack) {
                activity |= e.activity().getWindow().peekDecorView() == w;
            }
            if (w.getVisibility() == View.VISIBLE && !activity && !ofDestroyedActivity(w)) {
                return w;
            }
        }
        return decor;
    }

    /** A window left by an activity that has been destroyed: a phone removes it with its activity. */
    private static boolean ofDestroyedActivity(View window) {
        android.content.Context c = window.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && ((Activity) c).isDestroyed();
    }

    /** The screen as printed: the top activity's class, then one line per visible view of the top window. */
    public String screen() {
        if (top() == null) {
            return "== (no activity: the app has closed)\n";
        }
        StringBuilder b = new StringBuilder("== ").append(top().getClass().getName()).append('\n');
        View root = window();
        if (root != top().getWindow().getDecorView()) {
            b.append(root.getClass().getName().contains("Popup") ? "-- popup\n" : "-- dialog\n");
        }
        List<View> views = views(root);
        Map<String, Integer> total = new HashMap<>(), seen = new HashMap<>();
        for (View v : views) {
            String id = idName(v);
            total.put(id, total.containsKey(id) ? total.get(id) + 1 : 1);
        }
        for (View v : views) {
            String id = idName(v);
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (id == null && (text == null || text.length() == 0)) {
                continue;
            }
            seen.put(id, seen.containsKey(id) ? seen.get(id) + 1 : 1);
            b.append(id == null ? "-" : total.get(id) > 1 ? id + "#" + seen.get(id) : id);
            Class<?> c = v.getClass();
            while (c.getSimpleName().isEmpty()) {
                c = c.getSuperclass();
            }
            b.append(' ').append(c.getSimpleName());
            if (v instanceof Checkable) {
                b.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            }
            if (v instanceof AbsSeekBar) {
                b.append(" progress ").append(((AbsSeekBar) v).getProgress()).append('/').append(((AbsSeekBar) v).getMax());
            }
            if (text != null && (text.length() > 0 || !(v instanceof Checkable))) {
                b.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
                CharSequence hint = ((TextView) v).getHint();
                if (text.length() == 0 && hint != null && hint.length() > 0) {
                    b.append(" hint \"").append(hint).append('"');
                }
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** The visible views under root in order; list items in list order, of a ViewPager the page in view. */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        if (root != null) {
            collect(root, all);
        }
        return all;
    }

    private static void collect(View v, List<View> all) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        all.add(v);
        if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                boolean gone = g instanceof RecyclerView && ((RecyclerView) g).getChildAdapterPosition(c) == RecyclerView.NO_POSITION
                        || g instanceof ViewPager && (c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth());
                if (!gone) {
                    children.add(c);
                }
            }
            if (g instanceof RecyclerView) {
                Collections.sort(children, (a, b) -> ((RecyclerView) g).getChildAdapterPosition(a) - ((RecyclerView) g).getChildAdapterPosition(b));
            }
            for (View c : children) {
                collect(c, all);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Hands bindService and unbindService to the phone, so the app's own services are bound for real. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            return phone().bind(intent, conn, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            phone().unbind(conn);
        }
    }
}
