/*
 * Fragment that inflates the web layout and points its ExpandWebView at the tournament situation
 * page each time its view is created.
 */
package com.norvania.gamealarm.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseFragment;
import com.norvania.gamealarm.widgets.ExpandWebView;

/**
 * The live situation of the tournament, as the server's page shows it.
 */
public class WebFragment extends BaseFragment {

    private static final String URL_SITUATION = "http://203.0.113.1/Home/Worldcup/situation/key/2014WC";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_layout, container, false);
        ExpandWebView webView = (ExpandWebView) view.findViewById(R.id.webview);
        // Called in onCreateView, so a recreated view fetches the page again instead of keeping
        // the old one.
        webView.loadUrl(URL_SITUATION);
        return view;
    }
}
