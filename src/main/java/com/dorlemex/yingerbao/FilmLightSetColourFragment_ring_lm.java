package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static colour page. It only inflates its layout, holds no state, and registers no listeners;
 * onClick does nothing.
 */
public class FilmLightSetColourFragment_ring_lm extends Fragment implements View.OnClickListener {

    public FilmLightSetColourFragment_ring_lm() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout  = inflater.inflate(R.layout.filmlightset_colour_ring_lm, container, false);

            return viewLayout;
    }
    @Override
    public void onClick(View v) {
    }
}
