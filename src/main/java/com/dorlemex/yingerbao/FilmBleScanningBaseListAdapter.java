package com.dorlemex.yingerbao;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The scanned device names of FilmBleScanning and StudioBleScanning, one row each in the given
 * row layout. The list is held by reference: the screens append to it and call
 * notifyDataSetChanged, and a row's position stays the name's index in it.
 */
public class FilmBleScanningBaseListAdapter extends ArrayAdapter<String> {

	public FilmBleScanningBaseListAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}
}
