/*
 * Static helpers around the system Vibrator. Each cancels the previous vibration, kept in m_vib,
 * before starting a new one.
 */
package com.dorlemex.yingerbao;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	@Override
	protected  void finalize(){
		Cancel();
	}
	private static Vibrator m_vib = null;
	
	public static void  Cancel(){
		if( m_vib != null ) m_vib.cancel();
	}
	
	public static void  Vibrate(Context ctx, long milliseconds){
		Cancel();
		m_vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		m_vib.vibrate(milliseconds);
	}
	
	public static void  Vibrate(Context ctx, long[] pattern, int nRepeat){
		Cancel();
		m_vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		int nLen = pattern.length;
		// A repeat index at or past the pattern's end falls back to the last step, e.g. length 3
		// and nRepeat 5 repeat from index 2. For single-step or empty patterns it falls back to
		// -1, which plays once.
		if( nRepeat < nLen ){
			m_vib.vibrate(pattern, nRepeat);
		}else{
			if( nRepeat > 0 && nLen > 1 ){
				m_vib.vibrate(pattern, nLen - 1);
			}else{
				m_vib.vibrate(pattern, -1);
			}
		}
	}

}
