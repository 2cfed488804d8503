/*
 * Shows the consultant's five web tabs after refreshing the consultant info. onCreate first opens
 * any pushed link from the jsonObject extra, then fetches the info on a worker thread and posts
 * showTabs to the main-thread handler. showTabs loads the saved ConsultantInfo before wiring the
 * radio group, so showTab never runs without it. Each tab change builds a new fragment with that
 * tab's URL and replaces the content area.
 */
package com.evtatec.lvyouquan.Consultant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage1;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage2;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage3;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage4;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage5;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;
import com.evtatec.lvyouquan.Consultant.javabean.PushProduct;

/**
 * 主界面：取得顾问信息后显示五个标签页。extra jsonObject（推送的附加信息）打开推送的链接。
 */
public class MainTabActivity extends FragmentActivity {
    private final Handler handler = new Handler();
    private ConsultantInfo consultantInfo;
    private RadioGroup tabs_rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        BaseActivity.getRefresh(this);
        MyApplication.getInstance().addActivity(this);
        tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
        String jsonObject = getIntent().getStringExtra("jsonObject");
        if (!StringUtil.isBlank(jsonObject)) {
            PushProduct push = GsonUtil.create().fromJson(jsonObject, PushProduct.class);
            // Only a non-blank pushLinkUrl opens the detail page; a payload without one falls
            // through to the tabs.
            if (!StringUtil.isBlank(push.getPushLinkUrl())) {
                Intent intent = new Intent(this, ConsultantDeatailActivity.class);
                intent.putExtra("Url", push.getPushLinkUrl());
                startActivity(intent);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getConsultantInfo saves what it fetches; without an answer the saved info is used.
                new ConsultantInfo().getConsultantInfo(MainTabActivity.this);
                // Views may only be touched on the main thread, so the worker hands showTabs back
                // through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTabs();
                    }
                });
            }
        }).start();
    }

    private void showTabs() {
        // The fetch can finish after the user has left; returning here avoids committing fragments
        // to a finishing activity.
        if (isFinishing()) {
            return;
        }
        // Gson builds an object from the "{}" default when nothing was saved, so consultantInfo is
        // never null here.
        consultantInfo = MySettings.getConsultantInfo(this);
        tabs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Shows the tab the layout marks as checked; with none checked the ID is -1 and the
        // default case picks the first page.
        showTab(tabs_rg.getCheckedRadioButtonId());
    }

    private void showTab(int checkedId) {
        Fragment fragment;
        switch (checkedId) {
            case R.id.tab_rb_b:
                fragment = new FragmentPage2(consultantInfo.getConsultantTeJiaUrl());
                break;
            case R.id.tab_rb_c:
                fragment = new FragmentPage3(consultantInfo.getConsultantNaviUrl());
                break;
            case R.id.tab_rb_d:
                fragment = new FragmentPage4(consultantInfo.getConsultantFoundUrl());
                break;
            case R.id.tab_rb_e:
                fragment = new FragmentPage5(consultantInfo.getConsultantSelfUrl());
                break;
            default:
                // The first tab uses the intent's Url extra when it is not blank, else the
                // consultant's home URL; a Url of "null" counts as blank.
                String url = getIntent().getStringExtra("Url");
                fragment = new FragmentPage1(StringUtil.isBlank(url) ? consultantInfo.getConsultantHomeUrl() : url);
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState, where
        // commit() would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        BaseActivity.getRefresh(this);
        super.onResume();
    }
}
