/*
 * A title bar widget that inflates the action_bar layout into itself, then exposes setters for the
 * title, the bar colour, and the back and "more" image buttons. Both constructors run initView
 * before anything else, because every setter uses the child views it looks up. By default the back
 * button closes the hosting Activity, and setBackBtnClickListener can replace that behaviour.
 */
package com.norvania.gamealarm.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.gamealarm.R;

public class ActionBar extends RelativeLayout {

    private ImageButton mActionBack;
    private ImageButton mActionMore;
    private TextView mTitle;

    private View mActionBar;


    public ActionBar(Context context) {
        super(context);
        initView();
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // mActionBar is this widget and findViewById searches the inflated children.
        this.mActionBar = LayoutInflater.from(getContext()).inflate(R.layout.action_bar, this);

        mTitle = (TextView) mActionBar.findViewById(R.id.title);
        mActionBack = (ImageButton) mActionBar.findViewById(R.id.action_back);
        // The default listener casts the button's context to Activity, so it works only when the
        // bar sits directly in an Activity context.
        mActionBack.setOnClickListener(createBackClickListener());

        mActionMore = (ImageButton) mActionBar.findViewById(R.id.action_more);

    }

    public void setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
    }

    public void setActionBarColor(int color) {
        // Because mActionBar is this widget, the colour fills the whole bar.
        this.mActionBar.setBackgroundColor(color);
        invalidate();
    }

    private View.OnClickListener createBackClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) v.getContext()).finish();
            }
        };
    }

    public void setTitle(int resid) {
        mTitle.setText(resid);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void hideBack() {
        // INVISIBLE rather than GONE keeps the button's space, so the title's position does not
        // shift.
        setBackVisibility(View.INVISIBLE);
    }

    private void setBackVisibility(int visibility) {
        mActionBack.setVisibility(visibility);
    }

    public void setBackBtnEnabled(boolean enabled) {
        setBtnEnabled(mActionBack, enabled);
    }

    public void setBackBtnClickListener(OnClickListener listener) {
        mActionBack.setOnClickListener(listener);
    }

    public void setMoreBtnEnabled(boolean enabled) {
        setBtnEnabled(mActionMore, enabled);
    }

    private void setBtnEnabled(View btn, boolean enabled) {
        // Clickable and enabled are set together, so a disabled button both ignores taps and shows
        // its disabled state.
        btn.setClickable(enabled);
        btn.setEnabled(enabled);
    }

    public void setMoreBtnClickListener(OnClickListener listener) {
        mActionMore.setOnClickListener(listener);
    }

    /**
     * Android requires the key to be a resource id, otherwise setTag throws.
     */
    public void setMoreBtnTag(int key, Object tag) {
        mActionMore.setTag(key, tag);
    }

    public void hideMore() {
        setMoreVisibility(View.INVISIBLE);
    }

    private void setMoreVisibility(int visibility) {
        mActionMore.setVisibility(visibility);
    }

    public void setBackImageResource(int resId) {
        mActionBack.setImageResource(resId);
    }

    public void setMoreImageResource(int resId) {
        mActionMore.setImageResource(resId);
    }

    public void setMoreImageBitmap(Bitmap bm) {
        mActionMore.setImageBitmap(bm);
    }

    public void setMoreImageDrawable(Drawable drawable) {
        mActionMore.setImageDrawable(drawable);
    }
}
