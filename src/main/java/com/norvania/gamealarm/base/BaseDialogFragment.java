/*
 * Builds frameless dialogs from a shared layout that holds a title, a content frame and confirm
 * and cancel buttons. Subclasses supply the content view and the confirm action. onCreateView
 * inflates the layout, wires the two buttons to onPositiveClick and onNegativeClick, and adds the
 * subclass content into the frame. Cancel dismisses the dialog by default, and the title can be
 * set once the view exists.
 */
package com.norvania.gamealarm.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvania.gamealarm.R;

public abstract class BaseDialogFragment extends DialogFragment {

    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_base_layout, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        rootView.findViewById(R.id.sure).setOnClickListener(createSureClickListener());
        rootView.findViewById(R.id.cancel).setOnClickListener(createCancelClickListener());
        FrameLayout contentFrame = (FrameLayout) rootView.findViewById(R.id.content);
        // A null return leaves the content frame empty, so a subclass can show only the title and
        // buttons.
        View content = createContentView(inflater);
        if (content != null) {
            contentFrame.addView(content);
        }
        return rootView;
    }

    private View.OnClickListener createCancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick();
            }
        };
    }

    private View.OnClickListener createSureClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
            }
        };
    }

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract void onPositiveClick();

    protected void onNegativeClick() {
        // Allowing state loss lets the dialog close even after the host has saved its state, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * mTitle is only set in onCreateView, so calling this before the view exists throws a
     * NullPointerException.
     */
    protected void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
