package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;

/**
 * Routes item clicks on the second list to the fragment; the enter and end monitoring calls must
 * stay paired around the delegated call.
 */
@Instrumented
final class PbQiHuoQiQuanFragment$$Lambda$4 implements AdapterView.OnItemClickListener {
    private final PbQiHuoQiQuanFragment fragment;

    PbQiHuoQiQuanFragment$$Lambda$4(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View adapterView, int position, long id) {
        MethodInfo.onItemClickEnter(adapterView, position, PbQiHuoQiQuanFragment$$Lambda$4.class);
        this.fragment.onSecondListItemClick(parent, adapterView, position, id);
        MethodInfo.onItemClickEnd();
    }
}
