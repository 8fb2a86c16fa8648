/*
 * Starts a game on the Egret native engine and adds QuickSDK channel login, payment, role
 * reporting and exit to it. onCreate sets up the SDK and its callbacks, then fetches a JSON launch
 * config on a background thread. get() posts the response body to a main-thread Handler, which
 * parses it, keeps the spid and starts the engine at the config's cdnurl plus a version query.
 * Game script calls the registered external interfaces to ask for the config or to start login,
 * logout, payment and role reporting, and the SDK notifiers answer it through
 * callExternalInterface. Each overridden lifecycle callback is passed to the SDK, and pause and
 * resume are also passed to the engine.
 */
package com.mivadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private final String TAG = MainActivity.class.getName();

    private EgretNativeAndroid nativeAndroid = null;

    /**
     * Lets the anonymous Handler, interface and dialog classes below refer to this activity
     * without a qualified this.
     */
    public  MainActivity mainActivity = this;

    /**
     * The raw response body, stored before it is parsed, so sendToNative hands the game exactly
     * what the server sent; it stays null until the response has been handled.
     */
    private String m_szJsonData; //从http得到的json数据

    /**
     * Created in onCreate before the fetch thread starts, so get() always finds it set when it
     * posts the response.
     */
    private Handler handler = null;

    /**
     * Filled from the config's spid key; until the config arrives it is empty, and pay puts it
     * first in the extras parameter.
     */
    private String m_szGameSpid = new String();

    /**
     * Set only by a successful login to the channel type, an underscore and the SDK uid; before
     * any login it is empty and the pay extras parameter ends with an empty segment.
     */
    private String m_szAccountName = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //初始化参数,初始化游戏方向，true为横屏，false为竖屏
        QuickSDK.getInstance().setIsLandScape(false);
        //初始化游戏过程中的回调
        initQkNotifiers();
        //初始化SDK
        Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onCreate(this);

        // The engine object is created after SDK init, and the lifecycle methods below call pause
        // and resume on it.
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the method returns early: no interfaces are registered, no Handler
        // is made and no config is fetched, so only the toast appears.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 引擎加载系统配置
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;


        /**
         * 设置暴露给egret调用的扩展接口
         */
        setExternalInterfaces();



        // Built on the main thread inside onCreate, so it is bound to the main looper and
        // handleMessage runs on the UI thread, where engine start-up and setContentView must
        // happen.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // The body is stored before parsing, so even an unparsable body is what
                // sendToNative later returns to the game.
                m_szJsonData = msg.getData().getString("userInfo");

                // A non-200 error body may be an HTML page or empty: that is no config, and the
                // engine is not initialized.
                JSONObject sdkData = null;
                try {
                    sdkData = JSON.parseObject(m_szJsonData);
                } catch (JSONException e) {
                    // sdkData stays null.
                }
                if (sdkData == null) {
                    Toast.makeText(mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                    return;
                }

                String VersionStr = sdkData.getString("apkVersion");

                String  GameUrl = sdkData.getString("cdnurl");

                //在游戏启动完成登录sdk时，需要游戏后台作为渠道的区分。
                m_szGameSpid = sdkData.getString("spid");

                // The version is added as a query parameter; for example cdnurl "index.html" with
                // apkVersion "3" gives "index.html?v=3".
                final String url = GameUrl + "?v=" + VersionStr;

                // The engine view becomes the content view only when initialize returns true; on
                // false the toast is shown and the screen stays empty.
                boolean initSuccessful = mainActivity.nativeAndroid.initialize(url);

                if (!initSuccessful) {
                    Toast.makeText(mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                } else {
                    mainActivity.setContentView(mainActivity.nativeAndroid.getRootFrameLayout());
                }
            }
        };

        // The request runs on its own thread because Android forbids network calls on the main
        // thread; its result reaches the UI only through the Handler.
        new Thread(){
            @Override
            public void run() {
                get("https://gate.game.example/h5json.php?resid=bmy&type=android&datatype=json", "UTF-8");
            }
        }.start();
    }



    /**
     * Sends a GET with a 15-second connect timeout and a 60-second read timeout, reads the whole
     * body as text in the given encoding and posts it to the Handler under the key "userInfo". Any
     * exception is logged and nothing is posted, so the engine is never started and no toast
     * appears.
     */
    public void get(String url, String encode){
        HttpURLConnection con = null;
        InputStream in = null;
        try {
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            // Any status other than 200 reads the error stream instead; if there is no error body
            // that stream is null, the reader constructor throws and control goes to the catch.
            if(HttpURLConnection.HTTP_OK == con.getResponseCode()){
                in = con.getInputStream();
            }
            else{
                in = con.getErrorStream();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
            String line = null;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line breaks, so a body split over several lines is joined into one
            // line; JSON text keeps its meaning.
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }

            Message msg = new Message();

            Bundle data = new Bundle();
            data.putString("userInfo", buffer.toString());

            msg.setData(data);

            // sendMessage only queues the message on the main looper; handleMessage runs later on
            // the UI thread.
            mainActivity.handler.sendMessage(msg);

        } catch (Exception e) {
            Log.e("", " ?["+url+"]\u53d1 ? POST\u8bf7\u6c42\u65f6\u5f02\u5e38\uff1a", e);
        } finally{
            // Closing the stream and disconnecting in finally runs on both the success path and
            // the failure path.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(con != null){
                con.disconnect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onDestroy(mainActivity);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //调用该Activity的对应Sdk的生命周期函数
        Sdk.getInstance().onActivityResult(mainActivity, requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        /**
         * Handle BACK key to quit the game.
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes BACK, so Android's default finish does not run; exitGame
            // decides whether and how to quit.
            exitGame();
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 设置暴露给egret调用的扩展接口
     */
    private void setExternalInterfaces() {

        // The incoming message is only logged; the reply is always the stored config text, sent to
        // the game through "sendToJS".
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
                Log.d(TAG, "Native get message: " + message);

                nativeAndroid.callExternalInterface("sendToJS", m_szJsonData);
            }
        });

        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
                login();
            }
        });

        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
                logout();
            }
        });

        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
                // The message must be JSON text with the order and role fields that pay reads.
                pay(JSON.parseObject(message));
            }
        });

        nativeAndroid.setExternalInterface("collectuserdata", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
                // Only dataType values 2, 3 and 4 lead to a report; see setUserInfo.
                setUserInfo(JSON.parseObject(message));
            }
        });
    }


    /**
     * QuickSDK 登录相关代码
     */
    private void login() {
        User.getInstance().login(mainActivity);
    }

    private void logout() {
        User.getInstance().logout(mainActivity);
    }

    /**
     * QuickSDK 退出相关代码
     */
    private void exitGame() {

        // Whichever branch runs, the activity is finished only later, in ExitNotifier.onSuccess,
        // after the SDK reports that exit succeeded.
        if (QuickSDK.getInstance().isShowExitDialog()) { // 渠道提供退出界面时直接调用

            Sdk.getInstance().exit(mainActivity);
        } else {
            //这里是游戏自己的退出界面
            //显示退出框
            //游戏给出提示后，点击确定调用下面代码退出游戏
            new AlertDialog.Builder(mainActivity)
                    .setTitle("退出").setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the confirm button calls exit; Cancel has a null listener, so
                            // the dialog just closes.
                            Sdk.getInstance().exit(mainActivity);
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * QuickSDK 支付相关代码
     */
    private void pay(JSONObject paydata) {

        // 角色信息
        GameRoleInfo roleInfo = new GameRoleInfo();
        // Role fields come from the game's pay message under lowercase keys, which differ from the
        // camel-case keys that setUserInfo reads.
        roleInfo.setServerID(paydata.getString("serverid"));  // (必填, String) 游戏当前登录的区服ID，若无则填空串
        roleInfo.setServerName(paydata.getString("servername")); // (必填, String) 游戏当前登录的区服名，若无则填空串
        roleInfo.setGameRoleName(paydata.getString("rolename")); // (必填, String) 用户游戏当前的角色名，若无则填空串
        roleInfo.setGameRoleID(paydata.getString("roleid"));  //(必填, String) 用户当前登录的游戏角色ID，若无则填空串
        roleInfo.setGameUserLevel(paydata.getString("rolelevel")); //	(必填, String) 用户游戏的等级，若无则填空串
        roleInfo.setVipLevel(paydata.getString("vip"));  //(必填, String) 用户游戏的vip等级，若无则填空串
        roleInfo.setGameBalance(paydata.getString("moneynum")); //	(必填, String) 用户游戏的游戏币数量，若无则填空串
        roleInfo.setPartyName(paydata.getString("partynName"));  //(必填, String) 用户游戏的公会，若无则填空串

        //订单信息
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(paydata.getString("orderid")); //(必填, String) CP订单号，不超过64个字符
        orderInfo.setGoodsName(paydata.getString("goodsname")); //(必填, String) 游戏道具名或充值点名。例如：60元宝；元宝,不支持中文
        // A missing goodscount gives null and the order count falls back to 1; for example an
        // absent key gives 1 and 5 gives 5.
        Integer goodsCount = paydata.getInteger("goodscount");
        orderInfo.setCount(goodsCount == null ? 1 : goodsCount);  //(非必填, int) 游戏道具数量或游戏货币数量,默认为1
        orderInfo.setAmount(paydata.getDouble("amount")); //(必填, double) 支付金额
        orderInfo.setGoodsID(paydata.getString("goodsid")); //(必填, String) 游戏道具ID或游戏货币ID

        {
            // 这里是game 与 h5 与 sdk 约定的加载透传参数。
            // spid _@@_ szServerId-服务器区号 _@@_ szChannelId-渠道号 _@@_ payType-支付类型 _@@_ szAccount-加载的账号
            // The segments follow the agreed order: spid, server id, channel type, pay type,
            // account. For example, spid "s1", serverid "101", channel 8, payType "2" and account
            // "8_abc" give "s1_@@_101_@@_8_@@_2_@@_8_abc".
            String szExtrasParam = String.format("%s_@@_%s_@@_%s_@@_%s_@@_%s", m_szGameSpid, paydata.getString("serverid"), getChannelType(), paydata.getString("payType"), m_szAccountName);
            orderInfo.setExtrasParams(szExtrasParam);//(非必须, String) 游戏透传参数，不支持中文
        }

        // 调用支付接口
        Payment.getInstance().pay(mainActivity, orderInfo, roleInfo);
    }

    /**
     * 上报角色信息，仅在创建角色、升级角色、进入游戏时上报
     */
    public void setUserInfo(JSONObject userData) {
        // 角色信息
        GameRoleInfo roleInfo = new GameRoleInfo();
        // Only dataType 2, 3 and 4 are reported; any other value returns before a field is read.
        // The report marks a new role only for 2, so dataType 3 is sent with that flag false.
        int dataType = userData.getInteger("dataType");

        boolean bFlag = false;
        if (dataType == 2 ||		// 创建角色
                dataType == 3 ||	// 升级角色
                dataType == 4		// 进入游戏
        ) {
            bFlag = true;
        }

        if (!bFlag)
            return;

        roleInfo.setServerID(userData.getString("serverID"));  //(必填, String) 游戏当前登录的区服ID，若无则填空串
        roleInfo.setServerName(userData.getString("serverName")); //(必填, String) 游戏当前登录的区服名，若无则填空串
        roleInfo.setGameRoleName(userData.getString("roleName")); //(必填, String) 用户游戏当前的角色名，若无则填空串
        roleInfo.setGameRoleID(userData.getString("roleID"));  //(必填, String) 用户当前登录的游戏角色ID，若无则填空串
        roleInfo.setGameUserLevel(userData.getString("roleLevel"));    //(必填, String) 用户游戏的等级，若无则填空串
        roleInfo.setVipLevel(userData.getString("vipLevel"));  //(必填, String) 用户游戏的vip等级，若无则填空串
        roleInfo.setGameBalance(userData.getString("moneyNum")); //	(必填, String) 用户游戏的游戏币数量，若无则填空串
        roleInfo.setGameUserLevel(userData.getString("roleLevel"));
        roleInfo.setPartyName(userData.getString("partyName"));  //(必填, String) 用户游戏的公会，若无则填空串

        roleInfo.setRoleCreateTime(userData.getString("roleCreateTime"));   //(必填, String) 角色创建时间
        roleInfo.setPartyId(userData.getString("prtyid")); //(必填, String) 用户游戏的公会ID，若无则填空串
        roleInfo.setGameRoleGender(userData.getString("rolegender")); //(必填, String) 用户角色性别，若无则填空串
        roleInfo.setGameRolePower(userData.getString("pwer")); // (必填, String) 用户角色战力，若无则填空串
        roleInfo.setPartyRoleId(userData.getString("partyRoleId")); //(必填, String) 用户角色在公会中的ID，若无则填空串
        roleInfo.setPartyRoleName(userData.getString("partyRoleName")); //(必填, String) 用户角色在公会中的名称，若无则填空串
        roleInfo.setProfessionId(userData.getString("partyRoleId")); //(必填, String) 用户角色职业ID，若无则填空串
        roleInfo.setProfession(userData.getString("pofession")); //(必填, String) 用户角色职业名，若无则填空串
        roleInfo.setFriendlist(userData.getString("")); //(必填, String) 用户的游戏好友关系列表，若无则填空串

        //上报角色数据，dataType等于2时表示创建新角色
        User.getInstance().setGameRoleInfo(this, roleInfo, (dataType == 2));

    }

    /**
     * The SDK's channel number is used both in the login account name and in the pay extras
     * parameter, so both carry the same number.
     */
    private int getChannelType() {
        return Extend.getInstance().getChannelType();
    }

    /**
     * QuickSdk 回调设置
     */
    private void initQkNotifiers() {
        // The notifiers are registered in onCreate before Sdk init is called, so a result from
        // init, login, pay or exit always has a listener.
        QuickSDK.getInstance()
                //初始化回调
                .setInitNotifier(new InitNotifier() {

                    @Override
                    public void onSuccess() {
                        // 初始化成功
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // 初始化失败
                    }
                })
                //登录回调
                .setLoginNotifier(new LoginNotifier() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null userInfo is ignored: the account name is left as it was and the
                        // game is not told about any login.
                        if (userInfo != null) {
                            //获取该用户的渠道类型
                            int nChannelType = getChannelType();

                            // For example channel type 8 and uid "abc" give "8_abc"; this value is
                            // the uid sent to the game and the last segment of later pay extras.
                            m_szAccountName = nChannelType + "_" + userInfo.getUID();

                            /**
                             *  下面是你们游戏自己的账号结构逻辑
                             */

                            //  {uid,UserName,isSwitchAccount}
                            JSONObject accountData = new JSONObject(true);
                            // The true argument keeps keys in insertion order, so the game gets
                            // for example {"uid":"8_abc","UserName":"bob","isSwitchAccount":0}; a
                            // null user name becomes the text "null" through String.valueOf.
                            accountData.put("uid", m_szAccountName);
                            accountData.put("UserName", String.valueOf(userInfo.getUserName()));
                            accountData.put("isSwitchAccount", 0);
                            String szAccountData = accountData.toJSONString();

                            nativeAndroid.callExternalInterface("loginsucceed", szAccountData);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 登录取消，游戏可以什么都不做或者显示未登录
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // 登录失败
                    }
                })
                //注销回调
                .setLogoutNotifier(new LogoutNotifier() {

                    // Sends the same empty "switchAccount" message as a successful account switch,
                    // so the game handles logout and switching through one call.
                    @Override
                    public void onSuccess() {
                        //通知游戏切换账号

                        nativeAndroid.callExternalInterface("switchAccount", "");
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // 注销失败
                    }
                })
                //切换账号成功后的回调
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null userInfo sends nothing to the game.
                        if (userInfo != null) {
                            nativeAndroid.callExternalInterface("switchAccount", "");
                        }
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // 切换帐号失败
                    }

                    @Override
                    public void onCancel() {
                        // 切换帐号取消
                    }
                })
                //支付回调
                .setPayNotifier(new PayNotifier() {

                    // Pay results are not passed to the game, so any delivery of goods must come
                    // from outside this activity.
                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        // 支付成功
                        // extrasParams 为下单时填写的透传参数
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        // 支付取消，游戏不必做任何处理
                    }

                    @Override
                    public void onFailed(String cpOrderID, String message, String trace) {
                        // 支付失败
                    }
                })
                //退出回调
                .setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // finish runs first and then the engine is told to exit, so both the
                        // activity and the engine shut down only after the SDK confirms exit.
                        finish();

                        nativeAndroid.exitGame();

                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // 退出游戏失败
                    }
                });
    }
}
