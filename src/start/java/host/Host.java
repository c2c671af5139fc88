/*
 * The app's host under Robolectric: what Android and the phone do around the app, and no more.
 * It creates the app as Android does (the manifest's application, then the launcher activity),
 * routes the activities the app starts (explicit, implicit and ddp:// links, as the manifest
 * says), hands results back, answers permission requests, and plays the screen, touch, keys,
 * location and camera. Each command returns once the app is idle: the main looper drained and no
 * request of HttpUtils in flight.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The stack and startIntents lists are pushed together in start and popped together in
 * finishFront, so each intent sits at the same index as the activity it started.
 */
public class Host {
    /** the permission request that Activity.requestPermissions starts, and its extras (hidden in PackageManager) */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** the running activities, the front one last, with the intent that started each */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    /**
     * Permissions the deny command has refused; answerPermissions refuses exactly these and grants
     * every other permission asked for.
     */
    private final Set<String> denied = new HashSet<>();
    private Application app;

    /** Creates the app and launches its launcher activity, with every manifest permission granted. */
    public void launch() throws Exception {
        // Robolectric has already created the application from the manifest, so the host only
        // takes it.
        app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Because every requested manifest permission is granted up front, permission checks pass
        // until a deny command.
        shadowOf(app).grantPermissions(permissions);
        start(launcherIntent());
        // Returns only after the launcher activity's startup posts, its network threads and any
        // activities it starts have run.
        settle();
    }

    /** What the launcher icon sends: to a closed app a new launcher activity, to an open one where Android routes it. */
    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    public boolean isClosed() {
        return stack.isEmpty();
    }

    public Activity activity() {
        // The stack must not be empty: with the app closed, get(-1) throws
        // IndexOutOfBoundsException.
        return stack.get(stack.size() - 1).get();
    }

    /** The page: the last fragment of the front activity's fragment manager. */
    public Fragment page() {
        if (!(activity() instanceof FragmentActivity)) {
            return null;
        }
        List<Fragment> fragments = ((FragmentActivity) activity()).getSupportFragmentManager().getFragments();
        // Returns null both for an activity without a support fragment manager and for one that
        // has no fragments.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Runs one command line; returns what it says besides the screen (empty when nothing). */
    public String command(String line) throws Exception {
        // The split makes at most three words, so the last word keeps its spaces: "type note Hello
        // World" gives words[2] = "Hello World".
        String[] words = line.trim().split("\\s+", 3);
        String verb = words[0];
        // Only show and launch work while the app is closed: show then prints the closed message,
        // and launch reopens the app.
        if (isClosed() && !verb.equals("show") && !verb.equals("launch")) {
            return "the app is closed";
        }
        switch (verb) {
            case "show":
                break;
            case "tap":
                tap(view(words[1]));
                break;
            // A type command with no third word sets empty text, which clears the field.
            case "type":
                ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "row": {
                AdapterView<?> list = (AdapterView<?>) view(words[1]);
                int position = Integer.parseInt(words[2]);
                // getChildAt counts from the first visible row: position 12 with row 10 at the top
                // is child 2. A position off screen finds no child.
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                break;
            }
            case "drag":
                drag(view(words[1]), Integer.parseInt(words[2]));
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "launch":
                start(launcherIntent());
                break;
            case "link":
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                break;
            case "location":
                location(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                break;
            case "camera":
                // The path is stored as an absolute path in a system property; the host itself
                // never reads it.
                System.setProperty("camera.scene", new File(words[1]).getAbsolutePath());
                break;
            case "deny":
                denied.add(words[1]);
                // Both records change: the shadow's, so that checkSelfPermission reports a
                // refusal, and denied, so that a later request is answered refused.
                shadowOf(app).denyPermissions(words[1]);
                break;
            case "grant":
                denied.remove(words[1]);
                shadowOf(app).grantPermissions(words[1]);
                break;
            case "shot":
                shot(new File(words[1]));
                // A shot returns without settling, so pending work is left as it is.
                return "saved " + words[1];
            default:
                return "unknown command: " + line;
        }
        settle();
        return "";
    }

    /** Finds a shown view by its id name: in the open dialog, the popup, or the front activity. */
    public View view(String name) {
        // getIdentifier returns 0 for an unknown name, so no view matches and the lookup throws.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            View view = root.findViewById(id);
            // Roots are searched dialog first, then popup, then activity, so a shown view in a
            // dialog wins over an activity view with the same id; hidden matches are skipped.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest dialog and the latest popup are looked at; an older one still showing
        // beneath them is not searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        if (!isClosed()) {
            roots.add(activity().getWindow().getDecorView());
        }
        return roots;
    }

    /** A tap: on a link when the text has one, else on the view or, as a touch would, the first clickable view holding it. */
    private void tap(View view) {
        // Only the first clickable span is tapped, so in a text with several links only that first
        // link can be reached.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        // Walks up until it finds a clickable view or reaches the top; when none is clickable,
        // performClick runs on the topmost ancestor.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger drag from the middle of the view, dy pixels down (negative: up), in ten moves. */
    private void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag starts at the view's centre in window coordinates: a view at (0,200) sized
        // 100x40 starts at (50,220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Each move adds a tenth of dy, so dy 300 moves to 30, 60 and so on up to 300 pixels
            // below the start.
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + dy);
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity().dispatchTouchEvent(event);
        event.recycle();
        // Each of the drag's 12 events advances the main looper clock by 16 ms, so a drag spans
        // about 192 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back goes to a showing dialog instead of the activity, as it does on a phone.
        Object target = dialog != null && dialog.isShowing() ? dialog : activity();
        // A down and then an up, as a real key press sends, so handlers that act on either one
        // fire.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (target instanceof Dialog) {
                ((Dialog) target).dispatchKeyEvent(key);
            } else {
                ((Activity) target).dispatchKeyEvent(key);
            }
        }
    }

    /** Time passes: for the main looper's clock, for the wall clock and for the work in the background. */
    public void waitFor(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 100) {
            // Time passes in steps of 100 ms, the last one shorter: 250 ms runs as 100, 100 and
            // 50.
            long step = Math.min(100, ms - passed);
            // The real sleep lets background threads make progress while the looper clock moves
            // on.
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            // Settling after every step handles answers and started activities as time passes, not
            // only at the end.
            settle();
        }
    }

    private void location(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider are enabled and get the same fix, so code that
        // asks either provider, or for a last known location, finds it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
            shadowOf(manager).simulateLocation(location);
        }
    }

    private void shot(File file) throws IOException {
        // The first root is the dialog if one is showing, else the popup, else the activity, so
        // the shot captures only the topmost window.
        View root = roots().get(0).getRootView();
        // A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the activity an intent routes to; a running singleTask activity gets it as a new intent. */
    private void start(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that no activity resolves is dropped without notice.
        if (resolved == null) {
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        for (ActivityController<? extends Activity> running : stack) {
            // Only a singleTask activity is reused; any other launch mode stacks a new instance,
            // even of a class that is already running.
            if (running.get().getClass().getName().equals(info.name) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                running.newIntent(intent);
                return;
            }
        }
        if (!isClosed()) {
            // The old front is paused and stopped but not destroyed, so finishFront can bring it
            // back later.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // The activity gets a copy of the intent; the original kept in startIntents is the one
            // handed back to the activity beneath when this one finishes.
            stack.add(Robolectric.buildActivity(type, new Intent(intent)).setup());
            startIntents.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Until nothing more happens: the looper, requests in flight, started and finished activities, permission requests. */
    public void settle() throws InterruptedException {
        for (boolean busy = true; busy; ) {
            // Asked before the looper runs, so what a finished request posted is run too.
            busy = requestInFlight();
            shadowOf(Looper.getMainLooper()).idle();
            // A live request thread, before or after the looper ran, keeps the loop going with a 5
            // ms real sleep so its result can be posted.
            if (busy || requestInFlight()) {
                busy = true;
                Thread.sleep(5);
                continue;
            }
            if (isClosed()) {
                return;
            }
            Activity front = activity();
            ShadowActivity shadow = shadowOf(front);
            // Each pass takes at most one started intent; setting busy loops back to take the next
            // one.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // A permission request is answered in place and never started as an activity.
            if (started != null && REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                answerPermissions(shadow, started.intent);
                busy = true;
            } else if (started != null) {
                start(started.intent);
                busy = true;
            } else if (front.isFinishing()) {
                finishFront(shadow);
                busy = true;
            } else {
                // The loop ends only after a pass with nothing to start, finish or answer finds
                // the main looper idle.
                busy = !shadowOf(Looper.getMainLooper()).isIdle();
            }
        }
    }

    /** The system's answer to a permission request, as its result to the activity: each permission by deny / grant now. */
    private void answerPermissions(ShadowActivity shadow, Intent request) {
        String[] permissions = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = denied.contains(permissions[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // The names and results go back under the same extras that the permission request used.
        shadow.receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results));
    }

    private void finishFront(ShadowActivity shadow) {
        // The activity and its start intent are popped together, which keeps the two lists
        // aligned.
        ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
        Intent intent = startIntents.remove(startIntents.size() - 1);
        // The finished activity runs its whole shutdown before the activity beneath it comes back.
        finished.pause().stop().destroy();
        if (isClosed()) {
            return;
        }
        ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
        // The order is restart, then the result, then resume, so the result arrives before
        // onResume, as it does on a device.
        back.restart();
        shadowOf(back.get()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        back.resume();
    }

    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A request counts as in flight while any live thread named "HttpUtils" exists, so an
            // unrelated thread with that name counts too.
            if (thread.getName().equals("HttpUtils") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** What the screen shows: activity and page, texts by id name, list rows, the dialog, the last toast. */
    public String show() {
        StringBuilder out = new StringBuilder();
        if (isClosed()) {
            return "(the app is closed)\n";
        }
        Fragment page = page();
        out.append("activity: ").append(activity().getClass().getSimpleName())
                .append(page == null ? "" : "  page: " + page.getClass().getSimpleName()).append('\n');
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            // Popup texts come before the activity's and are marked "popup"; the dialog's texts
            // follow under their own heading.
            texts(popup.getContentView(), out, "  popup ");
        }
        texts(activity().getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The latest toast is reported whether or not it would still be on screen.
        if (toast != null) {
            out.append("last toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out, String indent) {
        // Hidden or fully clipped views are skipped, and so is everything beneath them.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // The count covers all of the adapter's rows, but only the rows laid out as children
            // are listed, each numbered by its adapter position.
            out.append(indent).append("list ").append(name(view)).append(" (").append(list.getCount()).append(" rows)\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row, "");
                out.append(indent).append("  row ").append(list.getFirstVisiblePosition() + i).append(": ")
                        .append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, indent);
            }
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null
                && ((ImageView) view).getDrawable().getIntrinsicWidth() > 0) {
            out.append(indent).append(name(view)).append(": [image]\n");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty edit field shows its hint in brackets; an empty field with no hint is still
            // printed, with nothing after the colon.
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty() || text instanceof EditText) {
                // Newlines are escaped so that each view stays on one line.
                out.append(indent).append(name(view)).append(": ").append(shown.replace("\n", "\\n")).append('\n');
            }
        }
    }

    private String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // An id that has no resource entry prints as # followed by its number.
            return "#" + view.getId();
        }
    }
}
