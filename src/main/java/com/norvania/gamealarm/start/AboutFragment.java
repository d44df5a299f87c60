/*
 * Fragment for the about layout, whose version text is the version_format string filled with the
 * version_name resource.
 */
package com.norvania.gamealarm.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseFragment;

public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_layout, container, false);
		TextView version = (TextView) view.findViewById(R.id.version);
		version.setText(getString(R.string.version_format, getString(R.string.version_name)));
		return view;
	}
}
