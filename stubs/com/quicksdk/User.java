// Stand-in for the QuickSDK channel SDK (sign-in and billing services are not rebuilt here).
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Signs in one local guest account, made on the first login. */
public class User {

    private static final User INSTANCE = new User();

    private UserInfo guest;
    private UserInfo signedIn;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        if (guest == null) {
            guest = new UserInfo();
            guest.setUID(UUID.randomUUID().toString());
            guest.setUserName("Guest");
        }
        signedIn = guest;
        // Reports success at once, inside login, with no sign-in screen, unlike the channel SDK,
        // which reports after its own sign-in.
        QuickSDK.getInstance().getLoginNotifier().onSuccess(signedIn);
    }

    public void logout(Activity activity) {
        signedIn = null;
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public UserInfo getUserInfo() {
        return signedIn;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        gameRoleInfo = roleInfo;
        createRole = isCreateRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
