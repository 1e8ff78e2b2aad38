/*
 * Builds the new-features pager inside the given container, all in its constructor. It shows three
 * copies of the default startup image through PbIntroAdapter and lays a skip button over the
 * top-right corner. It then makes the container visible. The object keeps no state, so only those
 * side effects matter.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbIntroAdapter;

/**
 * 新功能介绍（安装后第一次启动且有启动图时）：几页占位图，每页有"跳过"，最后一页的按钮进入主页
 */
public class NewFutresManager {

    public NewFutresManager(Activity activity, ViewGroup container, View.OnClickListener onSkip,
                            View.OnClickListener onEnter) {
        ViewPager pager = new ViewPager(activity);
        int page = R.drawable.pb_startup_img_default;
        // Texts are null, so the pages have no text, and the third page carries the two intro
        // buttons.
        PbIntroAdapter adapter = new PbIntroAdapter(activity, new int[]{page, page, page}, null);
        // Both button ids lead to onEnter, which is called with the pager as its view.
        adapter.setOnBtnClickedListener(funId -> onEnter.onClick(pager));
        pager.setAdapter(adapter);
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button skip = new Button(activity);
        skip.setText(R.string.IDS_NewFutures_Skip);
        skip.setOnClickListener(onSkip);
        // Added after the pager, so it is drawn above it.
        container.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        container.setVisibility(View.VISIBLE);
    }
}
