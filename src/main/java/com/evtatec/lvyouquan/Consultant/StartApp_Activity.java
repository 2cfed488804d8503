/*
 * Launch screen that routes at once: with no saved app user ID it opens Viewpager, otherwise
 * MainActivity, and finishes itself so Back won't return to it.
 */
package com.evtatec.lvyouquan.Consultant;

import android.content.Intent;
import android.os.Bundle;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;

/**
 * 启动页：没有保存的用户时打开引导页，否则打开 MainActivity
 */
public class StartApp_Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_app_main);
        getRefresh(this);
        Class<?> next = StringUtil.isBlank(MySettings.getAppUserID(this)) ? Viewpager.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
