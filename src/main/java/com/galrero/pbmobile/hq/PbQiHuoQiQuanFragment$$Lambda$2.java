package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;

/**
 * Routes item clicks on the first list to the fragment; the enter and end monitoring calls must
 * stay paired around the delegated call.
 */
@Instrumented
final class PbQiHuoQiQuanFragment$$Lambda$2 implements AdapterView.OnItemClickListener {
    private final PbQiHuoQiQuanFragment fragment;

    PbQiHuoQiQuanFragment$$Lambda$2(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View adapterView, int position, long id) {
        MethodInfo.onItemClickEnter(adapterView, position, PbQiHuoQiQuanFragment$$Lambda$2.class);
        this.fragment.onFirstListItemClick(parent, adapterView, position, id);
        MethodInfo.onItemClickEnd();
    }
}
