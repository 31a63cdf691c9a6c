/*
 * Plays an alarm made of SoundPool sounds and vibration for a set time, with each run timed by an
 * Android CountDownTimer. The four settings come from the "appconfig" SharedPreferences: the
 * constructor reads them, startAlarm and startAlarm2 read them again, and setParam can overwrite
 * them in memory. The timers are kept in mCdTimer1 and mCdTimer2 so that stopPlay can cancel them,
 * and stopAlarm runs stopPlay and then stopZhenDong. When a timer ends it calls stopAlarm, or
 * stopZhenDong for the vibration timer. Vibration always goes through VibratorUtil.
 */
package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.CountDownTimer;

import java.util.HashMap;

public class AlarmUtil
{
	/**
	 * Set only when the constructor gets a non-null context, and mSoundPool is created in that
	 * same branch.
	 */
	private Context mContext = null;
	/*
	 * 闹钟个性设置功能
	 * nShichang：1 5秒  2 10秒 3 30秒 
	 * nBaojing:1同时提示(默认) 2仅声音 3仅震动
	 */
	public int nMoshi=1;
	/**
	 * Key into mSoundID, 1 to 6, choosing which loaded sound each tick plays.
	 */
	public int nShengyin=2;
	public int nShichang=3;
	public int nBaojing=1;
	
	private String m_strSound1="Osmium.ogg";
	private String m_strSound2="Carbon.ogg";
	private String m_strSound3="Oxygen.ogg";

	
	private MediaPlayer  myMediaPlayer = null;
	public boolean   m_playing = false;
	public boolean   m_zhendonging = false;
	private int      soundCount=1;
	/**
	 * Length in seconds used only by startPlay, and changed only by setParam. Until setParam runs
	 * it stays 5, whatever nShichang holds.
	 */
	private int      nShichangCount= 5;
	private SoundPool mSoundPool;
	/**
	 * Maps keys 1 to 6 to the IDs returned by SoundPool.load, in the order loaded in the
	 * constructor.
	 */
	private HashMap<Integer, Integer> mSoundID = new HashMap<Integer, Integer>();
	/**
	 * Stream ID from the last SoundPool.play call, where 0 means nothing to stop. Each tick stops
	 * this stream before starting a new one, so only one alarm sound plays at a time.
	 */
	private int mStreamID = 0;
	/**
	 * Passed to VibratorUtil.Vibrate with -1 on each timer tick.
	 */
	private long[] mPattern = {200, 600, 200, 600};
	/**
	 * Sound timer for startPlay, startAlarm and startAlarm2, while mCdTimer2 is the startZhenDong
	 * timer. stopPlay cancels both and sets them to null.
	 */
	private CountDownTimer mCdTimer1 = null;
	private CountDownTimer mCdTimer2 = null;

	/**
	 * The shichang default here is 2, so with no saved value the alarm runs 10 s, although the
	 * field starts at 3.
	 */
	public AlarmUtil(Context ctx)
	{
		if(ctx != null)
		{
			mContext = ctx;
			
			SharedPreferences sharedPref = ctx.getSharedPreferences("appconfig",Context.MODE_PRIVATE);
			nMoshi   = sharedPref.getInt("moshi", 1);
			nShengyin= sharedPref.getInt("shengyin", 2);
			nShichang= sharedPref.getInt("shichang", 2);
			nBaojing = sharedPref.getInt("baojing", 1);
			
				// A pool of up to 6 streams on the music stream, with one slot for each of the six
				// sounds loaded below.
				mSoundPool = new SoundPool (6, AudioManager.STREAM_MUSIC, 5);
				mSoundID.put(1, mSoundPool.load(ctx, R.raw.carbon, 1));
				mSoundID.put(2, mSoundPool.load(ctx, R.raw.osmium, 1));
				mSoundID.put(3, mSoundPool.load(ctx, R.raw.oxygen, 1));
				mSoundID.put(4, mSoundPool.load(ctx, R.raw.didi, 1));
				mSoundID.put(5, mSoundPool.load(ctx, R.raw.dunkai, 1));
				mSoundID.put(6, mSoundPool.load(ctx, R.raw.ring, 1));
		}
		
	}
	/**
	 * Runs when the object is garbage-collected: it cancels vibration, then stops sound and
	 * timers, then releases the pool.
	 */
	@Override
	protected void finalize()
	{
		VibratorUtil.Cancel();
		stopPlay();
		mSoundPool.release();
	}
	/**
	 * Reads moshi from preferences again on every call, while the other getters return the cached
	 * field.
	 */
	public int GetMoshi()
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences("appconfig",Context.MODE_PRIVATE);
		nMoshi   = sharedPref.getInt("moshi", 1);
		return nMoshi;
	}
	public int GetShengyin()
	{
		return nShengyin;
	}
	public int GetShiChang()
	{
		return nShichang;
	}
	public int GetBaojing()
	{
		return nBaojing;
	}
	
	/**
	 * Changes the fields only, without saving to preferences. For example, nShichang 3 gives
	 * nShichangCount 30, and any value other than 1 to 3 keeps 5.
	 */
	public void setParam(int iMoshi, int iShengyin, int iShichang, int iBaojing)
	{
		nMoshi   = iMoshi;
		nShengyin= iShengyin;
		nShichang= iShichang;
		nBaojing = iBaojing;
		
		nShichangCount=5;
		if(nShichang==1)
			nShichangCount = 5;
		else if(nShichang==2)
			nShichangCount = 10;
		else if(nShichang==3)
			nShichangCount = 30;
	}
	
	//停止播放音乐是停止MediaPlayer的方法
	public void stopPlay()
	{
		// Stops the current stream, releases any MediaPlayer, then cancels both timers so no
		// pending tick can start the sound again. Vibration is left to stopZhenDong.
		m_playing = false;
		if(mStreamID > 0)
		{
			mSoundPool.stop(mStreamID);
			mStreamID = 0;
		}
		
		if(myMediaPlayer!=null)
		{
			if (myMediaPlayer.isPlaying())
			{
				  myMediaPlayer.stop();
		    }
			myMediaPlayer.release();
			myMediaPlayer = null;
		}
		
		if(mCdTimer1 != null)
		{
			mCdTimer1.cancel();
		}
		mCdTimer1 = null;

		if(mCdTimer2 != null)
		{
			mCdTimer2.cancel();
		}
		mCdTimer2 = null;
		
	}
	/**
	 * Vibrates for 5, 10 or 30 s according to nShichang, then repeats mPattern once a second
	 * unless nBaojing is 2. For any other nShichang, nInterval stays 0 and m_zhendonging is
	 * cleared.
	 */
	public void startZhenDong()
	{
		VibratorUtil.Cancel();
		m_zhendonging = true;
		
		int nInterval=0;
		if(nShichang==1)
		{
			nInterval=5000;
			VibratorUtil.Vibrate(mContext, nInterval);
		}
		else if(nShichang==2)
		{
			nInterval=10000;
			VibratorUtil.Vibrate(mContext, nInterval);
		}
		else if(nShichang==3)
		{
			nInterval=30000;
			VibratorUtil.Vibrate(mContext, nInterval);
		}
		else
		{
			m_zhendonging=false;
		}
		
		// With a 1000 ms tick, 10000 ms gives about ten ticks, and onFinish then cancels
		// vibration.
		mCdTimer2 = new CountDownTimer(nInterval, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				if(nBaojing!=2)
				{
					VibratorUtil.Vibrate(mContext, mPattern, -1);
				}
			}
			
			@Override
			public void onFinish()
			{
				stopZhenDong();
			}
		};
		mCdTimer2.start();
	}
	public void stopZhenDong()
	{
		VibratorUtil.Cancel();
		m_zhendonging=false;
	}
	
	/**
	 * Clears earlier sound and vibration first. The length comes from nShichangCount, so 5 s gives
	 * 5000 ms. Sound plays on every tick whatever nBaojing is, and vibration is skipped only when
	 * nBaojing is 2.
	 */
	public void startPlay()
	{
		stopPlay();//先停止之前的播放
		stopZhenDong();//停止震动，如果有的话
			
		soundCount=0;
		m_playing=true;
		int nInterval = nShichangCount * 1000;
		mCdTimer1  = new CountDownTimer(nInterval, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				if(nBaojing!=2)
				{
					VibratorUtil.Vibrate(mContext, mPattern, -1);
				}
				
				if(mStreamID > 0)
				{
					mSoundPool.stop(mStreamID);
					mStreamID = 0;
				}
				soundCount = 0;
				m_playing = true;
		        // The volume is the music stream's current level divided by its maximum, from 0 to
		        // 1. For example, 7 of 15 gives about 0.47 for both channels.
		        AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		        float f = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        f = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / f;
				
		        	// A loop of 0 plays the sound once, and the next tick stops it if it is still
		        	// playing.
		        	mStreamID = mSoundPool.play(mSoundID.get(nShengyin), f,f, 1, 0, 1.0f);
			}
			
			@Override
			public void onFinish()
			{
				stopAlarm();
			}
		};
		mCdTimer1.start();
	}
	/**
	 * Like startAlarm, but with a 1000 ms tick, the volume read again on each tick, and each sound
	 * played once. Sound is skipped when nBaojing is 3.
	 */
	public void startAlarm2()
	{
		stopAlarm();
		SharedPreferences sharedPref = mContext.getSharedPreferences("appconfig",Context.MODE_PRIVATE);
		nMoshi   = sharedPref.getInt("moshi", 1);
		nShengyin= sharedPref.getInt("shengyin", 2);
		nShichang= sharedPref.getInt("shichang", 2);
		nBaojing = sharedPref.getInt("baojing", 1);
		 
		 m_zhendonging = true;
		
		int nInterval = 0;
		if(nShichang==1)
			nInterval = 5000;
		else if(nShichang==2)
			nInterval = 10000;
		else if(nShichang==3)
			nInterval = 30000;
		else
			m_zhendonging=false;
		
		// For an nShichang outside 1 to 3, nInterval is 0, so no timer starts and nothing plays.
		if(nInterval > 0)
		{
			mCdTimer1  = new CountDownTimer(nInterval, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					if(nBaojing!=2)
					{
						VibratorUtil.Vibrate(mContext, mPattern, -1);
					}
					
					if(nBaojing!=3)
					{
						if(mStreamID > 0)
						{
							mSoundPool.stop(mStreamID);
							mStreamID = 0;
						}
						soundCount = 0;
						m_playing = true;
				        AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
				        float f = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				        f = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / f;
						
				        	mStreamID = mSoundPool.play(mSoundID.get(nShengyin), f,f, 1, 0, 1.0f);
					}
				}
				
				@Override
				public void onFinish()
				{
					stopAlarm();
				}
			};
			mCdTimer1.start();
		}
	}
	
	/**
	 * Clears any running alarm, then reloads all four settings so that values saved elsewhere take
	 * effect.
	 */
	public void startAlarm()
	{
		stopAlarm();
		SharedPreferences sharedPref = mContext.getSharedPreferences("appconfig",Context.MODE_PRIVATE);
		nMoshi   = sharedPref.getInt("moshi", 1);
		nShengyin= sharedPref.getInt("shengyin", 2);
		nShichang= sharedPref.getInt("shichang", 2);
		nBaojing = sharedPref.getInt("baojing", 1);
		
		int nInterval = 0;
		m_zhendonging = true;
		if(nShichang==1)
			nInterval = 5000;
		else if(nShichang==2)
			nInterval = 10000;
		else if(nShichang==3)
			nInterval = 30000;
		else
			m_zhendonging=false;
		
		if(nInterval > 0)
		{
			// One iteration every 500 ms on a timer kept in mCdTimer1, so stopAlarm can cancel it.
			// For example, 10000 ms gives 20 iterations.
			AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	        float f = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        f = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / f;
	        // The volume is read once before the timer, and copied into a final local because the
	        // anonymous timer class cannot use the variable f, which is reassigned.
	        final float fVolume = f;
	        mCdTimer1 = new CountDownTimer(nInterval, 500)
	        {
	        	@Override
	        	public void onTick(long millisUntilFinished)
	        	{
				// nBaojing 1 gives both sound and vibration, 3 gives vibration only and 2 gives
				// sound only; any other value does neither.
				if(nBaojing==1 || nBaojing==3)
					VibratorUtil.Vibrate(mContext, mPattern, -1);
				if(nBaojing==1 || nBaojing==2)
				{
					if(mStreamID > 0)
					{
						mSoundPool.stop(mStreamID);
						mStreamID = 0;
					}
					soundCount = 0;
					m_playing = true;
					
					// A loop of 2 would play the sound three times, but the next tick 500 ms later
					// stops the stream first.
					mStreamID = mSoundPool.play(mSoundID.get(nShengyin), fVolume,fVolume, 1, 2, 1.0f);
			}
	        	}
	        	
	        	@Override
	        	public void onFinish()
	        	{
	        		stopAlarm();
	        	}
	        };
	        mCdTimer1.start();
		}
	}
	/**
	 * Stops sound and timers first, then vibration.
	 */
	public void stopAlarm()
	{
		stopPlay();
		stopZhenDong();
	}
	/**
	 * Accepts only sound keys 4 to 6. Plays and vibrates nTimer times in a row with no wait
	 * between them, so each pass stops the stream started just before it.
	 */
	public void PlaySound(int nInterval, int nSoundID)
	{
		int nSID=nSoundID;
		int nTimer = nInterval/500;
		
		// Integer division makes nTimer 0 for any nInterval under 500 ms, for example 499 / 500 =
		// 0, so the call returns. For example, 1200 ms gives 2 passes.
		if(nTimer<1 || nSoundID>6 || nSoundID<4)
			return;
		
		stopPlay();	
        AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        float f = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        f = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / f;
		 
        for(int nn=0; nn<nTimer; nn++)
        {
        	VibratorUtil.Vibrate(mContext, mPattern, -1);
        	
			if(mStreamID > 0)
			{
				mSoundPool.stop(mStreamID);
				mStreamID = 0;
			}
			soundCount = 0;
			m_playing = true;
			mStreamID = mSoundPool.play(mSoundID.get(nSID), f,f, 1, 2, 1.0f);
        }
        
	    // Blocks the calling thread for nInterval ms, then stops the sound. If the sleep throws,
	    // the trace is printed and stopPlay is not reached.
	    try {
 		   Thread.sleep(nInterval);
 		   stopPlay();
 	   } catch (Exception e) {
 		   e.printStackTrace();
 	   }
	}
}
