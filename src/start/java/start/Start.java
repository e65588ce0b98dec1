package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.keyboard.Key;
import net.selvarel.KeyboardSwitcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: the server stand-in on this machine, then the app as Android boots it (the manifest's
 * application, its launcher activity and the screens it routes to) and the keyboard shown for a text
 * field. Prints what each screen shows and saves a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static int shots;

    public static void main(String[] args) throws Exception {
        System.out.println("server stand-in at " + server.ImeBackend.startOnFreePort().address);
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(launcher);

        // the user enables the keyboard and makes it the default in the system settings
        Intent bind = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ServiceInfo service = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        List<InputMethodInfo> imes = Collections.singletonList(
                new InputMethodInfo(service.packageName, service.name, "keyboard", null));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(imes);
        shadowOf(imm).setEnabledInputMethodInfoList(imes);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, imes.get(0).getId());
        System.out.println("keyboard enabled and default: " + imes.get(0).getId());
        follow(launcher);

        // the keyboard: the input-method service created as Android creates it, shown for a text field
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        InputMethodService ime = (InputMethodService)
                Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), bind).create().get();
        EditorInfo info = new EditorInfo();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        // attachToken(token) without its first step, which needs the system's window manager service
        IBinder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, token));
        method.startInput(field.onCreateInputConnection(info), info);
        method.showSoftInput(0, null);
        idle(Duration.ZERO);
        View keyboard = ime.getWindow().getWindow().getDecorView();
        StringBuilder keys = new StringBuilder();
        for (Key key : KeyboardSwitcher.getInstance().getMainKeyboardView().getKeyboard().getKeys()) {
            if (key.getLabel() != null) {
                keys.append(key.getLabel()).append(' ');
            }
        }
        show(service.name, keyboard, "keys: " + keys.toString().trim());
    }

    /** Opens the activity the intent names, as the system would, and each one it goes on to start. */
    private static void follow(Intent intent) throws Exception {
        Set<String> seen = new HashSet<>();
        while (intent != null && seen.add(intent.getComponent().getClassName())) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            for (int i = 0; i < 20; i++) { // lets background loads (the server's catalogues, images) post back
                Thread.sleep(100);
                idle(Duration.ZERO);
            }
            if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
                System.out.println("\n== " + cls.getName() + " (no screen of its own)");
            } else {
                show(cls.getName(), activity.getWindow().getDecorView(), null);
            }
            idle(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Prints the screen's name and visible texts, and draws it into target/start/NN-Name.png. */
    private static void show(String name, View root, String more) throws Exception {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("\n== " + name + "\ntexts: " + texts + (more == null ? "" : "\n" + more));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start", String.format("%02d-%s.png", ++shots, name.substring(name.lastIndexOf('.') + 1)));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
