/*
 * ViewPager adapter that builds each intro page in code. Each page is a full-size cropped image
 * with an optional text line at the bottom, and on the last page only, two buttons. The page count
 * follows the image array. Each button reports its fixed id through a listener that can be set at
 * any time.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导页：每页一张图片和其下的文字，最后一页有"游客登录"(1)和"进入主页"(2)两个按钮
 */
public class PbIntroAdapter extends PagerAdapter {

    public interface OnIntroBtnClickedListener {
        void onClick(int funId);
    }

    private Context context;
    private int[] imageIds;
    private String[] texts;
    private OnIntroBtnClickedListener listener;

    public PbIntroAdapter(Context context, int[] imageIds, String[] texts) {
        this.context = context;
        // Null arrays become empty, so a null image array gives zero pages and a null text array
        // gives pages without text.
        this.imageIds = imageIds == null ? new int[0] : imageIds;
        this.texts = texts == null ? new String[0] : texts;
    }

    public void setOnBtnClickedListener(OnIntroBtnClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(imageIds[position]);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        // Texts may be shorter than images; with 3 images and 2 texts, page 2 gets no text line.
        if (position < texts.length) {
            TextView text = new TextView(context);
            text.setText(texts[position]);
            text.setGravity(Gravity.CENTER);
            bottom.addView(text);
        }
        // With a single image, page 0 is also the last page and carries the buttons.
        if (position == getCount() - 1) {
            bottom.addView(makeButton("游客登录", 1));
            bottom.addView(makeButton("进入主页", 2));
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        page.addView(bottom, lp);
        container.addView(page);
        return page;
    }

    private Button makeButton(String text, final int funId) {
        Button button = new Button(context);
        button.setText(text);
        // listener is read at click time, so a listener set after the pages are built still gets
        // clicks; with none set, a click does nothing.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(funId);
            }
        });
        return button;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
