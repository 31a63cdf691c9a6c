/*
 * Inflates the filmlightset_colour_xy_lm layout and does nothing more: it keeps no state, reads no
 * arguments and wires no listeners.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FilmLightSetColourFragment_xy_lm extends Fragment implements View.OnClickListener{

    public FilmLightSetColourFragment_xy_lm() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.filmlightset_colour_xy_lm, container, false);
        return viewLayout;
    }

    /**
     * No view in this file is given this listener, and the body is empty.
     */
    public void onClick(View v) {
    }
}
