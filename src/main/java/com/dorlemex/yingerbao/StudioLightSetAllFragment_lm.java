/*
 * Shows one list filled by StudioLightSetAllBaseAdapter_lm, built with the inflated layout's
 * context, and has an empty click handler.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class StudioLightSetAllFragment_lm extends Fragment implements View.OnClickListener {
	private ListView alllist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.studiolightset_all_lm, container, false);
		alllist = (ListView) viewLayout.findViewById(R.id.studio_lv_setall);
		alllist.setAdapter(new StudioLightSetAllBaseAdapter_lm(viewLayout.getContext()));
		return viewLayout;
	}

	/**
	 * Empty; nothing in this fragment registers it as a listener.
	 */
	public void onClick(View v) {
	}

}
