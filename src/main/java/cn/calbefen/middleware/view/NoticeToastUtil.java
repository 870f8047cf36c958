/*
 * Builds a custom toast view in code and shows it for the long duration: a horizontal row with a
 * tip icon and white text over a drawable background. It then sends a message with what set to 2
 * to the caller's Handler. The view fields are static and rebuilt on every showToast call, so each
 * call replaces the previous views.
 */
package cn.calbefen.middleware.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calbefen.common.util.ResourceUtil;

public class NoticeToastUtil {

    private static LinearLayout notice_popup_layout;    // 提示window视图
    private static TextView     mNoticeText             = null;
    private static ImageView    mAlertTipsImg;

    private static void initNoticeToastLayout(Context context, int width, int height) {
        notice_popup_layout = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        notice_popup_layout.setLayoutParams(layoutParams);
        notice_popup_layout.setBackgroundResource(ResourceUtil.getDrawableId(context,"n_alert_tips_bg"));
        notice_popup_layout.setPadding(20, 20, 20, 20);
        
        mAlertTipsImg = new ImageView(context);
        mAlertTipsImg.setBackgroundResource(ResourceUtil.getDrawableId(context,"n_alert_tips_img"));
        mAlertTipsImg.setLayoutParams(new ViewGroup.LayoutParams(27, 24));

        // The text gets the full width minus the icon's 27-pixel width. For example, a width of
        // 300 leaves 273.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
        		width-27, height);
        textLayoutParams.setMargins(20, 0, 0, 8);

        mNoticeText = new TextView(context);
        mNoticeText.setLayoutParams(textLayoutParams);
        mNoticeText.setGravity(Gravity.LEFT);
        mNoticeText.setTextSize(13);
        mNoticeText.setTextColor(Color.WHITE);

        notice_popup_layout.addView(mAlertTipsImg);
        notice_popup_layout.addView(mNoticeText);
    }
    
	public static void showToast(Context context, int width, int height, String message, Handler handler){
		initNoticeToastLayout(context, width, height);
		Toast toast = new Toast(context);
        // The vertical offset reuses half the width, so a width of 300 places the toast 150 pixels
        // below the top.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, width/2);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(notice_popup_layout);
        
        mNoticeText.setText(message);
        toast.show();
        // This is sent right after show(), not when the toast hides. A null handler throws here.
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
	}

}
