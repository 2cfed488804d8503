/*
 * Wraps the title bar included in an activity's layout. It looks up the bar's views once, when
 * constructed, and then shows, hides, relabels and restyles them. Every lookup goes through the
 * activity, so the object must be built after the activity's content view is set; later calls act
 * on those cached references. Left and right buttons are toggled together with their surrounding
 * areas, and several getters make their view visible before returning it for the caller to
 * configure.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.R;

//包装title
public class Toolbar {
    Activity mActivity;
    private RelativeLayout titlebar_back_btn_layout;// 顶部向左按钮区域
    private RelativeLayout titlebar_right_btn_layout;// 顶部向右按钮区域
    public Button titlebar_right_btn;
    public Button titlebar_back_btn;
    TextView back;
    TextView titlebar_title_txt;
    TextView titlebar_right_txt;
    TextView titlebar_right_te;
    public Button titlebar_close;
    public  RelativeLayout fragment_title;
    public  static RelativeLayout titebar_layout;

    View view;
    /**
     * The three lookup steps must run here, before any other method, because every accessor uses
     * the fields they fill.
     */
    public Toolbar(Activity activity) {
        mActivity = activity;
        // The include container itself, so show and hide toggle the whole bar at once.
        view = mActivity.findViewById(R.id.Sand_Include01);// 标题栏的include布局
        initBtn();
        setEd_search();
        setclose();
    }

    private void initBtn() {
        titlebar_back_btn = (Button) mActivity.findViewById(R.id.titlebar_back_btn); // 顶部向左按钮 ，可以自定义背景按钮
        titlebar_title_txt = (TextView) mActivity.findViewById(R.id.titlebar_title_txt); // 顶部中间TextView
        titlebar_right_btn = (Button) mActivity.findViewById(R.id.titlebar_right_btn);// 顶部向右按钮
        titlebar_right_txt = (TextView) mActivity.findViewById(R.id.titlebar_right_txt);// 顶部右侧TextView
        titlebar_right_te = (TextView) mActivity.findViewById(R.id.titlebar_right_te);// 顶部右侧编辑TextView
        titlebar_back_btn_layout = (RelativeLayout) mActivity.findViewById(R.id.titlebar_back_btn_layout);// 顶部向左按钮区域
        titlebar_right_btn_layout = (RelativeLayout) mActivity.findViewById(R.id.titlebar_right_btn_layout);// 顶部向右按钮区域

    }

    // 0: 左侧按钮, 1: 右侧按钮
    public Button getToolbarButton(int btnId) {
        // Any id other than 0 or 1 leaves this null, so callers must check the result before using
        // it.
        Button btn = null;
        switch (btnId) {
            case 0:
                btn = titlebar_back_btn;
                break;
            case 1:
                btn = titlebar_right_btn;
                break;
            default:
                break;
        }
        return btn;
    }

    // 0: 左侧按钮区域, 1: 右侧按钮区域
    public RelativeLayout getToolbarButtonLayout(int btnId) {
        // As with the buttons, an id other than 0 or 1 returns null.
        RelativeLayout btn = null;
        switch (btnId) {
            case 0:
                btn = titlebar_back_btn_layout;
                break;
            case 1:
                btn = titlebar_right_btn_layout;
                break;
            default:
                break;
        }
        return btn;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also removes the bar from layout, so the content below moves up to fill its space.
        view.setVisibility(View.GONE);
    }

    public void hideLeftButton() {
        // The surrounding area is hidden too, so the empty slot takes no space.
        titlebar_back_btn.setVisibility(View.GONE);
        titlebar_back_btn_layout.setVisibility(View.GONE);
    }

    public void hideCentreTextView() {
        titlebar_title_txt.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        titlebar_right_btn.setVisibility(View.GONE);
        titlebar_right_btn_layout.setVisibility(View.GONE);
    }

    public void showLeftButton() {
        titlebar_back_btn.setVisibility(View.VISIBLE);
        // Showing clears any earlier label, so set text with setToolbarLiftButtonText after this
        // call, not before.
        titlebar_back_btn.setText("");
        titlebar_back_btn_layout.setVisibility(View.VISIBLE);
    }

    public void showCentreTextView() {
        titlebar_title_txt.setVisibility(View.VISIBLE);
    }

    public void showRightButton() {
        titlebar_right_btn.setVisibility(View.VISIBLE);
        // Clears the label as on the left side; call setToolbarRightButtonText afterwards.
        titlebar_right_btn.setText("");
        titlebar_right_btn_layout.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        titlebar_right_txt.setVisibility(View.VISIBLE);
        // Each call resets the label to this fixed caption, replacing any custom text.
        titlebar_right_txt.setText("编辑");
    }
    public void showRightTe() {
        titlebar_right_te.setVisibility(View.VISIBLE);
        titlebar_right_te.setText("编辑");
    }

    public void setToolbarLiftButtonText(String text) {
        titlebar_back_btn.setText(text);
    }
    public void setToolbarLiftButtonImage(int id) {
        titlebar_back_btn.setBackgroundResource(id);
    }
    public void setToolbarRightButtonImage(int id) {
        titlebar_right_btn.setBackgroundResource(id);
    }

    public void setToolbarCentreText(String text) {
        titlebar_title_txt.setText(text);
    }

    public void setToolbarRightButtonText(String text) {
        titlebar_right_btn.setText(text);
    }

    public String getToolbarRightButtonText() {
        // getText yields a CharSequence, so it is converted to a String here.
        return titlebar_right_btn.getText().toString();
    }

    public TextView getEd_search() {
        // back was looked up with the same id as titlebar_right_te, so this shows the same view
        // that showRightTe does.
        back.setVisibility(View.VISIBLE);
        return back;
    }
    public void setEd_search() {
        back= (TextView) mActivity.findViewById(R.id.titlebar_right_te);
    }
    public RelativeLayout getReative() {
       fragment_title.setVisibility(View.VISIBLE);
        return fragment_title;
    }

    public TextView text() {
        // Unlike setToolbarCentreText, this also makes the title visible before returning it.
        titlebar_title_txt.setVisibility(View.VISIBLE);
        return titlebar_title_txt;
    }

    public TextView getclose() {
        // Button is a subclass of TextView, so callers must cast back to Button for button-only
        // features.
        titlebar_close.setVisibility(View.VISIBLE);
        return titlebar_close;
    }
    public void setclose() {
        titlebar_close= (Button) mActivity.findViewById(R.id.titlebar_close);
    }

}
