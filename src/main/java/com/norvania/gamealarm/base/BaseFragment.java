/*
 * Reports each fragment's start and end to the TCAgent analytics library under its runtime class's
 * simple name, so every subclass is tracked as a separate page without extra code.
 */
package com.norvania.gamealarm.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tendcloud.tenddata.TCAgent;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
        super.onDestroy();
    }
}
