/*
 * Receives broadcasts and checks for the "baobaofilter" action, but takes no action for it or for
 * any other action.
 */
package com.dorlemex.yingerbao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaobaoInfoReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent getin)
	{
		if(getin.getAction().equals("baobaofilter"))
		{
		}
	}
	
}
