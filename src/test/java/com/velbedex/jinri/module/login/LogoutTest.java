/*
 * Logs a user in from the drawer's activity, waits for the drawer to unlock and sets a cookie. It
 * then opens account management and confirms the logout dialog. After idling, it expects the
 * success toast, the account screen finishing, no logged-in user, no available user info, the
 * cookie gone and the drawer locked closed again.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.CookieManager;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.GeneralUserProfileModifyActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from account management. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @After public void down() { StubServer.stop(); }

    @Test
    public void logoutClearsAccountAndCookiesAndLocksDrawer() throws Exception {
        Screens.server();
        UserCenter center = Drawer.open();
        // The DrawerLayout is found from the user center's root view and is the one whose lock
        // mode is checked at the end.
        DrawerLayout drawer = Drawer.find(center.getRootView(), DrawerLayout.class);
        Screens.login((Activity) center.getContext(), "13900139001");
        Screens.until("drawer unlocked", () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // Set only after the login has finished, so its removal can come only from the logout.
        CookieManager.getInstance().setCookie("https://www.appsite.example", "session=abc");

        GeneralUserProfileModifyActivity account = Screens.open(GeneralUserProfileModifyActivity.class, null);
        account.findViewById(R.id.log_in_out_entry).performClick();
        // The click opens an AlertDialog whose positive button confirms; the cast fails if the
        // latest dialog is of another type.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the logout's posted work, the toast and finish run before the checks.
        Drawer.idle();

        assertEquals(account.getString(R.string.dialog_logout_success), PhoneLoginTest.toast());
        assertTrue(account.isFinishing());
        assertFalse(UserCenterManager.getInstance().isLoggedIn());
        assertFalse(UserInfoHolder.getInstance().getUserInfo().isAvailable());
        assertNull(CookieManager.getInstance().getCookie("https://www.appsite.example"));
        // LOCK_MODE_LOCKED_CLOSED is what PhoneLoginTest expects before any login, so logging out
        // returns the drawer to its logged-out state.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }
}
