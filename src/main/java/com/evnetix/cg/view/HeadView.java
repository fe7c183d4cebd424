/*
 * A header bar that inflates its own layout with a back icon, a title, and right-hand text and
 * image, at the actionbar_height height. Callers configure it through the setBack overloads and
 * the single-part setters. Clicks on any part go to one HeadViewClickCallback with a numeric flag
 * saying which part was pressed. In the layout editor preview nothing is inflated, so the injected
 * views stay null there.
 */
package com.evnetix.cg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 头
 */
public class HeadView extends LinearLayout {
    /**
     * Codes for backRes: 0 hides the left icon, 1 shows it with the layout's own image, and any
     * other value is used as a drawable resource id.
     */
    public static int LEFT_BACK = 1;
    public static int LEFT_GONE = 0;
    @ViewInject(R.id.head_back)
    ImageView back;
    @ViewInject(R.id.head_title)
    TextView headTitle;
    @ViewInject(R.id.head_right_txt)
    TextView rightTxt;
    @ViewInject(R.id.head_right_img)
    ImageView rightImg;

    private Context context;
    /**
     * Set only through setBack; a click while it is null does nothing.
     */
    private HeadViewClickCallback listener;
    @ViewInject(R.id.head_right_layout)
    RelativeLayout rLayout;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.c_view_head, null);
        // Spans the full width, has a fixed height from the actionbar_height dimension, and a
        // weight of 1.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.actionbar_height), 1);
        v.setLayoutParams(params);
        // Injects the fields and binds onClick against the inflated header before it is added as
        // the only child.
        x.view().inject(this, v);
        addView(v);
    }

    public void setBack(int backRes, String title, HeadViewClickCallback listener) {
        // Passing null keeps any earlier listener instead of clearing it.
        if (null != listener) {
            this.listener = listener;
        }
        if (backRes == LEFT_GONE) {
            back.setVisibility(View.GONE);
        } else if (backRes == LEFT_BACK) {
            back.setVisibility(View.VISIBLE);
        } else {
            // Any value other than the two codes replaces the icon image, so it must be a valid
            // drawable id.
            back.setImageResource(backRes);
            back.setVisibility(View.VISIBLE);
        }
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            headTitle.setVisibility(View.GONE);
        } else {
            headTitle.setVisibility(View.VISIBLE);
            headTitle.setText(title);
        }
    }

    /**
     * 左，中，右显示
     */
    public void setBack(int backRes, String title, int rightRes, String rightTitle, HeadViewClickCallback listener) {
        if (null != listener) {
            this.listener = listener;
        }
        if (backRes == LEFT_GONE) {
            back.setVisibility(View.GONE);
        } else if (backRes == LEFT_BACK) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setImageResource(backRes);
            back.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(title)) {
            headTitle.setVisibility(View.GONE);
        } else {
            headTitle.setVisibility(View.VISIBLE);
            headTitle.setText(title);
        }
        // An empty or null right title hides the right text.
        if (TextUtils.isEmpty(rightTitle)) {
            rightTxt.setVisibility(View.GONE);
        } else {
            rightTxt.setVisibility(View.VISIBLE);
            rightTxt.setText(rightTitle);
        }

        // rightRes is compared with LEFT_GONE, so 0 hides the right image; any other value is set
        // as its image resource.
        if (rightRes == LEFT_GONE) {
            rightImg.setVisibility(View.GONE);
        } else {
            rightImg.setImageResource(rightRes);
            rightImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags passed to the callback: 0 for the back icon, 1 for the right text or image, and 10000
     * for the title.
     */
    @Event({R.id.head_back, R.id.head_right_txt, R.id.head_right_img, R.id.head_title})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                if (null != listener) {
                    listener.onClickBack(0);
                }
                break;
            case R.id.head_right_txt:
            case R.id.head_right_img:
                if (null != listener) {
                    listener.onClickBack(1);
                }
                break;
            case R.id.head_title:
                if (null != listener) {
                    listener.onClickBack(10000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 事件响应
     */
    public interface HeadViewClickCallback {
        void onClickBack(int flag);
    }


    /**
     * Changes the text only; a title hidden by setBack with an empty title stays hidden.
     */
    public void setTitle(String title) {
        headTitle.setText(title);
    }


    /**
     * Uses the same backRes codes as setBack but leaves the title and listener untouched.
     */
    public void setHeadLeftBack(int backRes) {
        if (backRes == LEFT_GONE) {
            back.setVisibility(View.GONE);
        } else if (backRes == LEFT_BACK) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setImageResource(backRes);
            back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the right text even when txt is empty, unlike setBack, which hides it in that case.
     */
    public void setHeadRightTxt(String txt) {
        rightTxt.setText(txt);
        rightTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the whole right container, which covers both the text and the image inside it.
     */
    public void setHeadRightShow(boolean show) {
        if (show)
            rLayout.setVisibility(View.VISIBLE);
        else
            rLayout.setVisibility(View.GONE);
    }

    public void setImageSearch() {
        // Restyles the title with a background drawable and a text color from resources.
        headTitle.setBackgroundResource(R.drawable.rectangle_max_000000_20);
        headTitle.setTextColor(getResources().getColor(R.color.heise));

    }

}
