package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * 新功能介绍（安装后第一次启动且有启动图时）：几页介绍，每页有"跳过"，最后一页有"立即体验"
 */
public class NewFutresManager {
    private Activity activity;
    private ViewGroup container;
    private View.OnClickListener onSkip;
    private View.OnClickListener onEnter;
    private String[] titles;
    private String[] texts;

    public NewFutresManager(Activity activity, ViewGroup container, View.OnClickListener onSkip,
                            View.OnClickListener onEnter) {
        this.activity = activity;
        this.container = container;
        this.onSkip = onSkip;
        this.onEnter = onEnter;
        this.titles = activity.getResources().getStringArray(R.array.pb_new_futures_titles);
        this.texts = activity.getResources().getStringArray(R.array.pb_new_futures_texts);
        show();
    }

    private void show() {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.vp_new_futures);
        pager.setAdapter(new IntroPagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button skip = new Button(activity);
        skip.setId(R.id.btn_new_futures_skip);
        skip.setText(R.string.IDS_NewFutures_Skip);
        skip.setOnClickListener(onSkip);
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
    }

    private class IntroPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            TextView title = new TextView(activity);
            title.setText(titles[position]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            title.setGravity(Gravity.CENTER);
            page.addView(title);
            if (position < texts.length) {
                TextView text = new TextView(activity);
                text.setText(texts[position]);
                text.setGravity(Gravity.CENTER);
                page.addView(text);
            }
            if (position == getCount() - 1) {
                Button enter = new Button(activity);
                enter.setId(R.id.btn_new_futures_enter);
                enter.setText(R.string.IDS_NewFutures_Enter);
                enter.setOnClickListener(onEnter);
                page.addView(enter);
            }
            parent.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }
    }
}
