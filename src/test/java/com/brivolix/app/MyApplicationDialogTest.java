/*
 * Checks the dialog helpers of the MyApplication singleton, driven through a MyActivity. Each test
 * shows a dialog, reads its visible texts or buttons, and then presses or cancels it. It then
 * checks, through the calls list, which listeners ran, and whether the dialog closed or the
 * activity finished.
 */
package com.brivolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.app.act.main.MainAct;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static com.brivolix.app.AppTestSupport.dialogTexts;
import static com.brivolix.app.AppTestSupport.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationDialogTest {

    private MyApplication app;
    private MyActivity activity;
    /**
     * Listener callbacks append labels here, so the tests can check both which ones ran and in
     * what order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = MyApplication.me();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @Test
    public void infoDialogCallsListenersAndCloses() {
        // With the cancel flag true, the dialog shows the title, the content, a 取消 button and 确定;
        // pressing 取消 runs the second listener and closes the dialog.
        app.dialogInfo(activity, "提示", "内容", true, v -> calls.add("yes"), v -> calls.add("no"));
        assertEquals(List.of("提示", "内容", "取消", "确定"), dialogTexts());
        press("取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the flag false, the title and cancel button are hidden, the null cancel listener is
        // never needed, and the dialog cannot be cancelled.
        app.dialogInfo(activity, "提示", "只能确定", false, v -> calls.add("yes"), null);
        assertEquals(List.of("只能确定", "确定"), dialogTexts()); // no title, no cancel
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        press("确定");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("no", "yes"), calls);
    }

    @Test
    public void alertButtonsFollowListeners() {
        // A null negative listener leaves the negative button hidden. Cancelling runs the cancel
        // listener, but only once the main looper is idled below.
        app.dialogAlert(activity, true, "标题", "消息", (d, w) -> calls.add("yes"), null, d -> calls.add("cancel"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("消息", shadowOf(alert).getMessage());
        assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertNotEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.cancel();
        // The false flag changes the button texts to 是 and 否 and makes the alert non-cancelable.
        app.dialogAlert(activity, false, "标题", "消息", (d, w) -> calls.add("yes"), (d, w) -> calls.add("no"), null);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("否", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // dialog listeners run as messages
        assertEquals(List.of("cancel", "no"), calls);
    }

    @Test
    public void loadingShowsMessageOrDefaultAndHides() {
        // A null message falls back to the default text, and the second call's dialog shows only
        // the new text.
        app.dialogLoadingShow(activity, null);
        assertEquals(List.of("正在获取信息"), dialogTexts());
        app.dialogLoadingShow(activity, "加载中");
        assertEquals(List.of("加载中"), dialogTexts());
        app.dialogLoadingHide();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void overdueOpensLoginOrFinishes() {
        // The overdue prompt's login button opens the given screen and finishes the calling
        // activity.
        app.dialogOverdue(activity, MainAct.class);
        assertEquals(List.of("您尚未登录, 请先进行登录", "登录"), dialogTexts());
        press("登录");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MyActivity other = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Cancelling the prompt opens nothing but still finishes the activity.
        app.dialogOverdue(other, MainAct.class);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void selectListsItemsAndTapCloses() {
        // The listener receives the tapped position, so tapping item 1 records "item 1" and closes
        // the dialog; each item shows its text in tv_repayment.
        app.dialogSelect(activity, (p, v, position, id) -> calls.add("item " + position), "选择", new Object[]{"甲", "乙"});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("选择", ((TextView) dialog.findViewById(R.id.repayment_dialog_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.repayment_list);
        assertEquals(2, list.getAdapter().getCount());
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("乙", ((TextView) item.findViewById(R.id.tv_repayment)).getText().toString());
        list.performItemClick(item, 1, 1);
        assertEquals(List.of("item 1"), calls);
        assertFalse(dialog.isShowing());
    }
}
