/*
 * Shows a banner dialog from outside the app, picked by the integer "type" extra. Each showing,
 * from onCreate or from a new intent, adds one to that type's show count in BannerDialogManager,
 * records the show time, sets the logo and text for the type and sends an "OutDialogShown_cy"
 * event. A tap on the banner records a click, opens MainGameActivity and closes the dialog. A tap
 * on the close icon only closes it. Both taps send "OutDialogClick_cy". initViews must run before
 * refreshDialog, because refreshDialog writes into the views that initViews finds.
 */
package com.tornetra.animal_elimination.bannerdialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.blankj.utilcode.util.LogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.common.Analytics;
import com.tornetra.animal_elimination.ui.activity.MainGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc   : 应用外弹窗
 */

public class BannerDialogActivity extends Activity {

    private ViewStub notifyStub;
    private View notifyView;


    private ImageView logoView;
    private TextView contentText;

    /**
     * Set from the latest intent in refreshDialog, so clicks are recorded and reported against the
     * dialog type that is on screen now.
     */
    private int dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_banner_dialog);
        initViews();
        refreshDialog();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // refreshDialog reads the type through getIntent. Without setIntent that would still
        // return the first intent, so a dialog delivered again would show and count the old type.
        setIntent(intent);
        refreshDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        notifyStub = findViewById(R.id.view_notify);
        // A ViewStub can be inflated only once, so initViews must run only once for each instance.
        // The banner branch in onViewClick fires only if this inflated view's id equals
        // R.id.view_notify.
        notifyView = notifyStub.inflate();
        logoView = notifyView.findViewById(R.id.iv_type_logo);
        contentText = notifyView.findViewById(R.id.tv_content);

        View closeView = notifyView.findViewById(R.id.iv_close);
        // The whole banner is clickable. The close icon has its own listener, so a tap on it takes
        // the close branch and not the banner branch.
        notifyView.setOnClickListener((view)->{
            onViewClick(view);
        });
        closeView.setOnClickListener((view)->{
            onViewClick(view);
        });

    }

    private void onViewClick(View view) {

        if (view.getId() == R.id.view_notify) {
            // The click is recorded before the activity leaves, so the manager sees it even though
            // the screen is closing.
            BannerDialogManager.recordClick(dialogType, true);
            startActivity(new Intent(this, MainGameActivity.class));
            // finish only schedules destruction, so the analytics event below is still built and
            // sent.
            finish();
            String dialogName = BannerDialogManager.getDialogName(dialogType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dialog_name_cy", dialogName);
                jsonObject.put("dialog_type_cy", "应用外弹窗");
                jsonObject.put("dialog_button_element_cy", "弹窗");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both branches send the same event name and differ only in dialog_button_element_cy,
            // which marks the banner or the close button.
            Analytics.trackEvent("OutDialogClick_cy", jsonObject);
        } else if (view.getId() == R.id.iv_close) {
            finish();
            String dialogName = BannerDialogManager.getDialogName(dialogType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dialog_name_cy", dialogName);
                jsonObject.put("dialog_type_cy", "应用外弹窗");
                jsonObject.put("dialog_button_element_cy", "关闭");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.trackEvent("OutDialogClick_cy", jsonObject);
        }
        // Runs for every clicked view, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void refreshDialog() {

        // A missing extra defaults to 0, so a bare intent shows the case 0 variant and is counted
        // against type 0.
        dialogType = getIntent().getIntExtra("type", 0);
        String dialogName = BannerDialogManager.getDialogName(dialogType);
        LogUtils.e("BannerDialog", "展示：" + dialogName);
        long currentTime = System.currentTimeMillis();
        // For example, if the manager reports 2 earlier shows for this type, 3 is stored together
        // with the current time.
        int currentShowCount = BannerDialogManager.getShowCount(dialogType) + 1;
        BannerDialogManager.recordShow(dialogType, currentShowCount, currentTime);
        // A single show time kept apart from the per-type record, so it changes whatever the type
        // shown.
        BannerDialogManager.saveShowTime(currentTime);
        // Types 5 and 6 share one look. Any other value leaves the logo and text as they were,
        // from the layout or from the previous showing after onNewIntent, but it is still counted
        // and tracked.
        switch (dialogType) {
            case 0: // 体力已满
                logoView.setImageResource(R.mipmap.ic_banner_dialog_enery_full);
                // Legacy HTML mode reads the font tag, so only the wrapped phrase is drawn in the
                // given colour.
                contentText.setText(HtmlCompat.fromHtml("状元，你的<font color=\"#FE8222\">体力值已满</font>，快去闯关 >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 1: // 老用户回归
                logoView.setImageResource(R.mipmap.ic_banner_dialog_old_user_return);
                contentText.setText(HtmlCompat.fromHtml("恭喜获得回归<font color=\"#FE8222\">大礼包</font>，再不领就过期了哦 >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 2: // 闯关领红包
                logoView.setImageResource(R.mipmap.ic_banner_dialog_go_red_envelope);
                contentText.setText(HtmlCompat.fromHtml("闯关领红包，百元现金<font color=\"#FE8222\">立即提现</font> >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 3: // 闯关领金币
                logoView.setImageResource(R.mipmap.ic_banner_dialog_go_coin);
                contentText.setText(HtmlCompat.fromHtml("闯关领金币，百元现金<font color=\"#FE8222\">立即提现</font> >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 4: // 闯关任务
                logoView.setImageResource(R.mipmap.ic_banner_dialog_pass_task);
                contentText.setText("考考你的智力，能闯10关算我输！！");
                break;
            case 5: // 饭后
            case 6:
                logoView.setImageResource(R.mipmap.ic_banner_dialog_after_meal);
                contentText.setText("饭后答成语，有助于消食哟 >>");
                break;
            default:
                break;
        }

        // The shown event carries only the name and the category, with no button element.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dialog_name_cy", dialogName);
            jsonObject.put("dialog_type_cy", "应用外弹窗");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.trackEvent("OutDialogShown_cy", jsonObject);
        LogUtils.e("ccbtest", "switchDialog");

    }
}
