/*
 * Drives MainActivity under Robolectric through launch, config loading from the gate, the login,
 * logout, pay and role-data interfaces, and the back-key exit dialog. One GateServer serves
 * configs for the whole class, while each test builds a fresh activity. startGame waits until the
 * engine has a root layout. gameCalls then invokes an interface the activity registered on
 * EgretNativeAndroid and returns the last {name, message} pair the activity sent back. The engine
 * is reached through the private nativeAndroid field by reflection, so every test depends on that
 * field's name.
 */
package com.mivadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import gate.GateServer;

import java.lang.reflect.Field;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The gate stand-in's config for resid=bmy, type=android (stubs/gate/h5json.properties). */
    private static final String CONFIG =
            "{\"apkVersion\":\"1.0.3\",\"cdnurl\":\"https://cdn.game.example/bmy/index.html\",\"spid\":\"bmy01\"}";

    private static GateServer gate;

    @BeforeClass
    public static void gateUp() throws Exception {
        // Loads h5json.properties and starts serving before any test runs. A missing file or a
        // port already in use throws here and fails the whole class.
        gate = new GateServer();
    }

    @AfterClass
    public static void gateDown() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        gate.stop();
    }

    /** The device's part: a GPU with GL ES 2. */
    private static void glEs2Device() {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0, exactly the lowest value checkGlEsVersion accepts with >=.
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Must run before the activity is built: deviceWithoutGlEs2 skips this call and expects
        // the OpenGL ES 2.0 toast instead.
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    private static EgretNativeAndroid engine(MainActivity activity) throws Exception {
        // getDeclaredField throws NoSuchFieldException if MainActivity's field is renamed, which
        // breaks every test that goes through engine().
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity);
    }

    /** Starts the app as the launcher does and waits until the game is loaded from the gate. */
    private static ActivityController<MainActivity> startGame() throws Exception {
        glEs2Device();
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid engine = engine(controller.get());
        // Polls up to 300 times, 50 ms apart, for about 15 seconds in all. The sleep gives time to
        // work off the main thread, and idle() runs whatever was posted to the main looper
        // meanwhile, so the root layout can appear.
        for (int i = 0; i < 300 && engine.getRootFrameLayout() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns even if the layout never appeared, so a slow or failed load shows up later as a
        // failed assertion, not here.
        return controller;
    }

    /** The game's side calls an interface that the app registered, and reads the app's last answer. */
    private static String[] gameCalls(MainActivity activity, String name, String message) throws Exception {
        EgretNativeAndroid engine = engine(activity);
        // get(name) is null, and this line throws NullPointerException, when the activity
        // registered no interface under that name. The callback runs synchronously on the test
        // thread.
        engine.externalInterfaces.get(name).callback(message);
        List<String[]> sent = engine.messagesToGame;
        // messagesToGame grows across calls on the same activity. A call that sends nothing
        // therefore returns the previous answer, and null comes back only if nothing was ever
        // sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = startGame();
        MainActivity activity = controller.get();
        EgretNativeAndroid engine = engine(activity);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout must be the content view's first child, that is, what the
        // activity set as its content.
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        TextView game = (TextView) engine.getRootFrameLayout().getChildAt(0);
        assertEquals("https://cdn.game.example/bmy/index.html?v=1.0.3", game.getText().toString());

        // Runs pause and resume twice before stop and destroy, so lifecycle calls into the engine
        // and SDK must not throw in any of these states.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void badConfigFailsToInitialize() throws Exception {
        MainActivity activity = startGame().get();

        // The gate's own 404 page for a path it doesn't serve is HTML, not JSON.
        activity.get("https://gate.game.example/missing.php", "UTF-8");
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is checked only after idle(), because the failure is reported through the main
        // looper.
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());

        // Reset so that the next assertion cannot pass on the toast left by the first request.
        ShadowToast.reset();
        // If h5json.properties has no "none.android" key, GateServer answers 404 with its JSON
        // error body. This checks that valid JSON without the config fields still fails.
        activity.get("https://gate.game.example/h5json.php?resid=none&type=android&datatype=json", "UTF-8");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceWithoutGlEs2() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // An empty interface map shows the activity stopped before registering any game interface.
        assertTrue(engine(activity).externalInterfaces.isEmpty());
    }

    @Test
    public void sendToNativeAnswersTheConfig() throws Exception {
        MainActivity activity = startGame().get();

        String[] answer = gameCalls(activity, "sendToNative", "config?");

        assertEquals("sendToJS", answer[0]);
        // The answer must be the gate's JSON exactly as served, passed back under the name
        // sendToJS.
        assertEquals(CONFIG, answer[1]);
    }

    @Test
    public void login() throws Exception {
        MainActivity activity = startGame().get();

        String[] answer = gameCalls(activity, "login", "");

        UserInfo user = User.getInstance().getUserInfo();
        assertEquals("loginsucceed", answer[0]);
        // The uid is the channel type, "_" and the UID. For example, channel type 1 and UID "abc"
        // give "1_abc". isSwitchAccount is 0 for a plain login.
        assertEquals("{\"uid\":\"" + Extend.getInstance().getChannelType() + "_" + user.getUID()
                + "\",\"UserName\":\"" + user.getUserName() + "\",\"isSwitchAccount\":0}", answer[1]);
    }

    @Test
    public void logoutAndAccountSwitchTellTheGameToSwitch() throws Exception {
        MainActivity activity = startGame().get();
        // Logs in first so that logout has a signed-in user to clear.
        gameCalls(activity, "login", "");

        String[] answer = gameCalls(activity, "logout", "");
        assertEquals("switchAccount", answer[0]);
        assertEquals("", answer[1]);
        assertNull(User.getInstance().getUserInfo());

        List<String[]> sent = engine(activity).messagesToGame;
        // Cleared so that sent.get(0) is the message caused by the switch notification alone.
        sent.clear();
        // Calls the notifier the activity registered with QuickSDK directly, as the channel would
        // on an account switch.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo());
        assertEquals("switchAccount", sent.get(0)[0]);
        assertEquals("", sent.get(0)[1]);
    }

    @Test
    public void pay() throws Exception {
        MainActivity activity = startGame().get();
        gameCalls(activity, "login", "");

        gameCalls(activity, "pay", "{\"serverid\":\"101\",\"servername\":\"S1\",\"rolename\":\"hero\","
                + "\"roleid\":\"r9\",\"rolelevel\":\"12\",\"vip\":\"3\",\"moneynum\":\"500\","
                + "\"partynName\":\"guild\",\"orderid\":\"o-77\",\"goodsname\":\"60 gold\","
                + "\"goodscount\":60,\"amount\":6.0,\"goodsid\":\"g60\",\"payType\":\"2\"}");

        OrderInfo order = Payment.getInstance().getOrderInfo();
        GameRoleInfo role = Payment.getInstance().getGameRoleInfo();
        String account = Extend.getInstance().getChannelType() + "_" + User.getInstance().getUserInfo().getUID();
        // Extras are spid, serverid, channel type, payType and account joined by "_@@_". With
        // channel 1 this is "bmy01_@@_101_@@_1_@@_2_@@_1_" followed by the UID.
        assertEquals("bmy01_@@_101_@@_" + Extend.getInstance().getChannelType() + "_@@_2_@@_" + account,
                order.getExtrasParams());
        assertEquals("o-77", order.getCpOrderID());
        assertEquals(60, order.getCount());
        assertEquals(6.0, order.getAmount(), 0);
        assertEquals("101", role.getServerID());
        assertEquals("hero", role.getGameRoleName());

        // This order has no goodscount, and the count is expected to come out as 1.
        gameCalls(activity, "pay", "{\"serverid\":\"101\",\"orderid\":\"o-78\",\"amount\":1.0}");
        assertEquals(1, Payment.getInstance().getOrderInfo().getCount());
    }

    @Test
    public void collectuserdataReportsCreateLevelUpAndEnterOnly() throws Exception {
        MainActivity activity = startGame().get();
        User user = User.getInstance();

        // dataType 2 must store the role and set the create-role flag.
        gameCalls(activity, "collectuserdata", "{\"dataType\":2,\"serverID\":\"101\",\"roleID\":\"r9\",\"roleLevel\":\"1\"}");
        assertEquals("r9", user.getGameRoleInfo().getGameRoleID());
        assertTrue(user.isCreateRole());

        // dataType 3 must store the new level with the create-role flag cleared.
        gameCalls(activity, "collectuserdata", "{\"dataType\":3,\"serverID\":\"101\",\"roleID\":\"r9\",\"roleLevel\":\"2\"}");
        assertEquals("2", user.getGameRoleInfo().getGameUserLevel());
        assertFalse(user.isCreateRole());

        GameRoleInfo reported = user.getGameRoleInfo();
        gameCalls(activity, "collectuserdata", "{\"dataType\":1,\"serverID\":\"101\",\"roleID\":\"r9\",\"roleLevel\":\"3\"}");
        // assertSame proves dataType 1 reported nothing: the stored role object is still the one
        // from the dataType 3 call.
        assertSame(reported, user.getGameRoleInfo());
    }

    private static AlertDialog backKey(MainActivity activity) {
        // Only ACTION_DOWN is dispatched, so the dialog must appear on key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Title and message are matched as literal strings, so changing the dialog text in the
        // activity breaks these assertions.
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void exitThroughTheGamesDialog() throws Exception {
        MainActivity activity = startGame().get();

        // After the positive button and idle(), the activity must be finishing and exitGame must
        // have cleared the engine's root layout.
        backKey(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(engine(activity).getRootFrameLayout());
    }

    @Test
    public void cancelLeavesTheGameRunning() throws Exception {
        MainActivity activity = startGame().get();

        // The negative button must only dismiss the dialog, leaving the activity running and its
        // root layout in place.
        backKey(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertNotNull(engine(activity).getRootFrameLayout());
    }
}
