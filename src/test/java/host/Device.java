package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bytedance.applog.AppLog;
import com.cocos.lib.JsbBridge;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.RunningTaskInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device and the game's script around the app: it starts the activities the app asks for,
 * plays script and player lines, runs the app's pending work and reports what the app did.
 */
public class Device {
    /** Each message sent to script: {name, arg}. */
    public final List<String[]> script = new ArrayList<>();
    /** Everything reported, one line each, in order. */
    public final List<String> out = new ArrayList<>();
    /** Fields of every request once the account reply is in; not printed. */
    private static final Set<String> IDENTITY = Set.of("account_token", "fn_device_id_v1");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<View, String> prepared = new HashMap<>();
    private final Map<View, String> loaded = new HashMap<>();
    /** The WeChat app on the device. */
    public final WeChat weChat = new WeChat(this);
    private int weChatSeen;
    private int toastsSeen;
    private int reportedSeen;
    private int requestsSeen = GameServer.get().requests.size();

    public Device() {
        JsbBridge.setScriptListener((name, arg) -> {
            script.add(new String[]{name, arg});
            out.add("script <- " + name + (arg != null ? " " + arg : ""));
        });
    }

    /** The app's application entry as the package manager hands it out; a test may change its meta-data. */
    public static ApplicationInfo applicationInfo() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** Taps the app's icon: the launcher activity starts. */
    public Device launch() {
        weChat.install();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        start(intent);
        idle();
        return this;
    }

    /** One line of the start command. */
    public void line(String line) {
        String[] parts = line.trim().split(" ", 3);
        switch (parts[0]) {
            case "click":
                View view = target(parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
                if (view != null && !view.performClick()) {
                    view.callOnClick();
                }
                break;
            case "drag":
                View dragged = target(parts[1], 1);
                if (dragged == null) {
                    break;
                }
                String[] by = parts[2].split(" ");
                float dx = Float.parseFloat(by[0]), dy = Float.parseFloat(by[1]);
                dragged.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                dragged.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, dy, 0));
                dragged.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx, dy, 0));
                break;
            case "type":
                View typed = target(parts[1], 1);
                if (typed != null) {
                    ((TextView) typed).setText(parts.length > 2 ? parts[2] : "");
                }
                break;
            case "back":
                front().onBackPressed();
                break;
            case "home":
                // the player leaves for another app (WeChat, say) and comes back
                stack.get(stack.size() - 1).pause().stop().restart().resume();
                break;
            case "screen":
                out.add("screen " + front().getClass().getName());
                for (View root : seen()) {
                    texts(root);
                }
                break;
            case "shot":
                shot(parts[1]);
                break;
            case "wechat":
                weChat.answerLast(parts.length > 1 && parts[1].equals("cancel"));
                break;
            case "page":
                page(line.trim().split(" "));
                break;
            case "call":
                call(line.trim().split(" "));
                break;
            case "wait":
                for (int i = 0; i < Integer.parseInt(parts[1]); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    report();
                }
                break;
            default:
                if (line.startsWith("{")) {
                    JsbBridge.callByScript(line, null);
                } else {
                    String[] call = line.trim().split(" ", 2);
                    JsbBridge.callByScript(call[0], call.length > 1 ? call[1] : null);
                }
        }
        idle();
    }

    /** Plays a line, then lets the app work until one more output line starts with awaited. */
    public void line(String line, String awaited) {
        act(() -> line(line), awaited);
    }

    /** Does the action, then lets the app work until one more output line starts with awaited. */
    public void act(Runnable action, String awaited) {
        long before = count(awaited);
        action.run();
        await(() -> count(awaited) > before);
    }

    /** Lets the app work (its requests run on its own threads) until done holds; fails if it never does. */
    public void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not get there:\n" + String.join("\n", out));
        }
    }

    private long count(String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).count();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private String frontName() {
        return front() == null ? "no activity" : front().getClass().getName();
    }

    /** The shown view with that resource id name that the player sees, the topmost window first. */
    public View view(String idName) {
        List<View> found = find(idName);
        if (found.isEmpty()) {
            throw new IllegalArgumentException(missing(idName, 1));
        }
        return found.get(0);
    }

    /** For a player's line: the nth (from 1) view with that id name that the player sees; else null, and says so. */
    private View target(String idName, int n) {
        List<View> found = find(idName);
        if (found.size() < n) {
            out.add(missing(idName, n));
            return null;
        }
        return found.get(n - 1);
    }

    private String missing(String idName, int n) {
        return "no view " + idName + (n > 1 ? " " + n : "") + " shown on " + frontName();
    }

    /** The shown views with that id name that the player sees, the topmost window first. */
    private List<View> find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return id == 0 ? List.of() : find(view -> view.getId() == id);
    }

    /** The shown views that match and that the player sees, the topmost window first. */
    private List<View> find(Predicate<View> match) {
        List<View> found = new ArrayList<>();
        List<View> roots = seen();
        for (int i = roots.size() - 1; i >= 0; i--) {
            shown(roots.get(i), match, found);
        }
        return found;
    }

    /** Adds the shown views that match, in the order of the view tree. */
    private static void shown(View view, Predicate<View> match, List<View> found) {
        if (view.isShown() && match.test(view)) {
            found.add(view);
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), match, found);
        }
    }

    /** Runs the app's pending work until nothing more happens: main looper, threads, started and finished activities. */
    public void idle() {
        long patience = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = report() || (appWorking() && System.currentTimeMillis() < patience) ? 0 : quiet + 1;
            if (quiet > 0) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** True while one of the app's threads runs in the app's code (a request, a class loading) or waits there on a lock or a result, rather than waiting for more work or sleeping. */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            int app = 0;
            while (app < frames.length && !frames[app].getClassName().startsWith("com.fensatec.")) {
                app++;
            }
            if (thread.getKey() != Thread.currentThread() && app < frames.length && (thread.getKey().getState() == Thread.State.RUNNABLE
                    || Arrays.stream(frames, 0, app).noneMatch(frame -> frame.getMethodName().equals("sleep")
                            || frame.getClassName().matches("java\\.util\\.concurrent\\.\\w*(Queue|Deque)")))) {
                return true;
            }
        }
        return false;
    }

    private boolean report() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                controller.pause().stop().destroy();
                out.add("finished " + controller.get().getClass().getName());
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(i - 1).resume();
                }
                changed = true;
            }
        }
        // the running task, as ActivityManager.getRunningTasks reports it: the front activity on top
        if (!stack.isEmpty()) {
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                    List.of(RunningTaskInfoBuilder.newBuilder().setTopActivity(front().getComponentName()).build()));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.add("toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
            changed = true;
        }
        for (; reportedSeen < AppLog.reported.size(); reportedSeen++) {
            out.add("applog " + AppLog.reported.get(reportedSeen));
            changed = true;
        }
        List<GameServer.Request> requests = GameServer.get().requests;
        GameServer.Request account = GameServer.get().last("/app/account");
        for (; requestsSeen < requests.size(); requestsSeen++) {
            GameServer.Request request = requests.get(requestsSeen);
            StringBuilder fields = new StringBuilder();
            request.params.forEach((key, value) -> {
                if (account != null && request != account && !account.params.containsKey(key) && !IDENTITY.contains(key)) {
                    fields.append(' ').append(key).append('=').append(value);
                }
            });
            String reply = request.reply.length() > 100 ? request.reply.substring(0, 100) + "..." : request.reply;
            out.add("server " + request.path + fields + " -> " + reply);
            changed = true;
        }
        for (; weChatSeen < weChat.sent.size(); weChatSeen++) {
            out.add("wechat <- " + WeChat.describe(weChat.sent.get(weChatSeen)));
            changed = true;
        }
        for (View root : windows()) {
            changed |= play(root);
        }
        return changed;
    }

    /**
     * The device's media player and browser engine: a shown video is prepared once it has a path,
     * and a started one plays to its end (the served clips are empty); a URL that a shown page
     * loads starts and finishes loading.
     */
    private boolean play(View view) {
        boolean changed = false;
        if (view instanceof WebView && view.isShown()) {
            ShadowWebView page = shadowOf((WebView) view);
            String url = page.getLastLoadedUrl();
            if (url != null && !url.equals(loaded.put(view, url)) && page.getWebViewClient() != null) {
                page.getWebViewClient().onPageStarted((WebView) view, url, null);
                page.getWebViewClient().onPageFinished((WebView) view, url);
                changed = true;
            }
        } else if (view instanceof VideoView && view.isShown()) {
            ShadowVideoView video = shadowOf((VideoView) view);
            String path = video.getVideoPath();
            if (path != null && !path.equals(prepared.put(view, path)) && video.getOnPreparedListener() != null) {
                video.getOnPreparedListener().onPrepared(new MediaPlayer());
                changed = true;
            }
            if (video.getCurrentVideoState() == ShadowVideoView.START) {
                ((VideoView) view).stopPlayback();
                if (video.getOnCompletionListener() != null) {
                    video.getOnCompletionListener().onCompletion(new MediaPlayer());
                }
                changed = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                changed |= play(((ViewGroup) view).getChildAt(i));
            }
        }
        return changed;
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            component = found.isEmpty() ? null : new ComponentName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        if (component == null) {
            out.add("no activity for " + intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        out.add("started " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    /** Every window on the device, the lowest first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            roots.add(windows.getRootView(name));
        }
        return roots;
    }

    /** The windows the player sees, the lowest first: all but those of the activities beneath the front one. */
    private List<View> seen() {
        List<View> seen = new ArrayList<>();
        for (View root : windows()) {
            Activity owner = owner(root);
            if (owner == front() || stack.stream().noneMatch(controller -> controller.get() == owner)) {
                seen.add(root);
            }
        }
        return seen;
    }

    /** The activity a window belongs to: its own window, or a dialog, popup or window made with its context. */
    private Activity owner(View root) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getWindow().getDecorView() == root) {
                return controller.get();
            }
        }
        Context context = root.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown page's script calls a method of the object the app gave that page, on the browser's own thread. */
    private void page(String[] words) {
        List<View> pages = find(view -> view instanceof WebView);
        WebView page = pages.isEmpty() ? null : (WebView) pages.get(0);
        Map<String, Object> objects = page == null ? Map.of() : ReflectionHelpers.getField(shadowOf(page), "javascriptInterfaces");
        for (Object object : objects.values()) {
            for (Method method : object.getClass().getMethods()) {
                if (method.getName().equals(words.length > 1 ? words[1] : "") && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] args = new Object[method.getParameterCount()];
                    Arrays.fill(args, "");
                    System.arraycopy(words, 2, args, 0, Math.min(args.length, words.length - 2));
                    Thread script = new Thread(() -> {
                        try {
                            method.invoke(object, args);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }, "JavaBridge");
                    script.start();
                    try {
                        script.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
        out.add(page == null ? "no page shown on " + frontName() : "the page has no method " + (words.length > 1 ? words[1] : ""));
    }

    /** The script's jsb.reflection.callStaticMethod, on the game thread: the public static method of that name and number of arguments. */
    private void call(String[] words) {
        Method found = null;
        try {
            for (Method method : Class.forName(words.length > 1 ? words[1] : "").getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(words.length > 2 ? words[2] : "")
                        && method.getParameterCount() == words.length - 3) {
                    found = method;
                }
            }
        } catch (ClassNotFoundException e) {
            out.add("no class " + e.getMessage());
            return;
        }
        if (found == null) {
            out.add("no public static method " + String.join(" ", Arrays.copyOfRange(words, 1, Math.min(3, words.length))) + " of " + Math.max(0, words.length - 3) + " arguments");
            return;
        }
        Object[] args = new Object[found.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = found.getParameterTypes()[i];
            String word = words[3 + i];
            args[i] = type == int.class ? Integer.valueOf(word) : type == long.class ? Long.valueOf(word)
                    : type == float.class ? Float.valueOf(word) : type == double.class ? Double.valueOf(word)
                    : type == boolean.class ? Boolean.valueOf(word) : word;
        }
        Object result;
        try {
            result = found.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        if (found.getReturnType() != void.class) {
            out.add("call -> " + result);
        }
    }

    private void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
            out.add("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A picture of the screen: the windows the player sees, one over another, each at its place. */
    private void shot(String file) {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect at = new Rect();
        for (View root : seen()) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(window.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), window.x, window.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        out.add("shot " + file);
    }
}
