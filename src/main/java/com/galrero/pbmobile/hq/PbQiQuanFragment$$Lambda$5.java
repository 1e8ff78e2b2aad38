package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;

/**
 * Forwards first-list item clicks to the fragment, keeping the monitoring enter and end calls
 * paired around the delegated call.
 */
@Instrumented
final class PbQiQuanFragment$$Lambda$5 implements AdapterView.OnItemClickListener {
    private final PbQiQuanFragment fragment;

    PbQiQuanFragment$$Lambda$5(PbQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View adapterView, int position, long id) {
        MethodInfo.onItemClickEnter(adapterView, position, PbQiQuanFragment$$Lambda$5.class);
        this.fragment.onFirstListItemClick(parent, adapterView, position, id);
        MethodInfo.onItemClickEnd();
    }
}
