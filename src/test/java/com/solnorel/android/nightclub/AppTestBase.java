package com.solnorel.android.nightclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnorel.android.library.autoupdate.AppUpdateService;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.wxapi.WXEntryActivity;
import com.solnorel.legolas.Legolas;

import com.solnorel.android.nightclub.activity.MainActivityV2_;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Starts the app as its launcher does, against the in-process backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAbstractHttpClient.class, ShadowPhoneMediaPlayer.class})
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        backend.useAsHttpProxy();
    }

    /** As a phone's: the clock reads the current time, and the media player plays any source it is given. */
    @Before
    public void deviceClockAndMedia() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static final AtomicInteger phones = new AtomicInteger();
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Keeps the controller, so that the screen is closed when the test ends. */
    protected static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /** A mobile number no earlier test has used (the backend keeps its state across tests). */
    protected static String newTelephone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /**
     * Each test starts signed out, with the app's state as on a fresh install: what lives as long as the process
     * (the app's singleton, the chat session, the update checker) is dropped after each test, before the next
     * test's application starts and builds its own.
     */
    @After
    public void dropProcessState() throws Exception {
        // the screens a test left open are closed, so no frame of theirs runs into the next test
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself, or never resumed
            }
        }
        controllers.clear();
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EMChatManager.getInstance().logout();
        // the screens' @Background work ends with the process: threads still waiting for an answer that went to the
        // closed screens are left behind, and the next test's screens get threads of their own
        BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()));
        for (String name : new String[] {"checking", "ignoredVersions"}) {
            Field field = AppUpdateService.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof AtomicBoolean) {
                ((AtomicBoolean) value).set(false);
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }

    /** Asks the backend, as the signup screens do: SMS code, verify key, signup. Returns the new account's mobile. */
    protected static String newAccount(String password) {
        String telephone = newTelephone();
        String smsId = api("/v1/sendsms?telephone=" + telephone).get("result").getAsString();
        String key = api("/v1/verifysms?id=" + smsId + "&code=" + backend.lastSmsCode(telephone)).get("result").getAsString();
        JsonObject signup = api("/v2/register?key=" + key + "&telephone=" + telephone + "&password=" + password);
        assertEquals(signup.toString(), ResponseEntity.CODE_SUCCESS, signup.get("code").getAsInt());
        return telephone;
    }

    /** One backend call as the app makes it (through the proxy setting, to the app's own API address). */
    protected static JsonObject api(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppApplication.API_ROOT_URL + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(pathAndQuery, e);
        }
    }

    /** Signs in on the sign-in screen as a user would; returns when the screen has closed (chat login done). */
    protected static AppUser signIn(String telephone, String password) {
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        ((EditText) signin.findViewById(R.id.et_username)).setText(telephone);
        ((EditText) signin.findViewById(R.id.et_password)).setText(password);
        signin.findViewById(R.id.btn_signin).performClick();
        waitFor("the sign-in screen to close", signin::isFinishing);
        return AppManager.getInstance().getCurrentUser();
    }

    /** A new account, signed in. */
    protected static AppUser signedInUser() {
        return signIn(newAccount("secret1"), "secret1");
    }

    /** The text of the latest toast. */
    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (requests answer from other threads meanwhile). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request the app has sent is answered and delivered. */
    protected static void requestsAnswered() {
        ThreadPoolExecutor pool = appRequests();
        waitFor("the app's requests", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    /** How many requests the app has sent so far. */
    protected static long requestsSent() {
        return appRequests().getTaskCount();
    }

    private static ThreadPoolExecutor appRequests() {
        try {
            Field executor = Legolas.class.getDeclaredField("executor");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(Legolas.getBindLegolas(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock run on, as a user waiting would. */
    protected static void pass(Duration time) {
        ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The manifest's launcher, started and followed to the screen it hands over to. */
    protected static MainActivityV2_ launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher in the manifest", launcher);
        Activity splash = startActivity(launcher);
        pass(Duration.ofSeconds(2));
        return follow(splash, MainActivityV2_.class);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startActivity(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return started(Robolectric.buildActivity(type, intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that {@code from} started last, which must be of the given class, now running. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return startActivity(next);
    }

    /**
     * Once the screen's share picture (its field "bitmap", fetched in the background) is in, shares to WeChat's
     * timeline and to a chat as a user taps it; WeChat answers each.
     */
    protected static void shareToWeChat(Activity screen, View shareButton) {
        waitFor("the share picture", () -> {
            try {
                Field bitmap = screen.getClass().getSuperclass().getDeclaredField("bitmap");
                bitmap.setAccessible(true);
                return bitmap.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        for (int target : new int[] {R.id.ly_friend_circle, R.id.ly_friend}) {
            shareButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(target).performClick();
            follow(screen, WXEntryActivity.class);
            assertEquals("分享成功!", lastToast());
        }
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
