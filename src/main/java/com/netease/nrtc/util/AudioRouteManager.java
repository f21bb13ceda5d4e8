/*
 * Lazily creates one process-wide wrapper around the system AudioManager that picks, once at
 * construction, the audio mode a call should use and the stream type to expose. The constructor
 * starts from the API level and then overrides both choices for a fixed list of device models.
 * setAudioMode later puts the chosen modes in place when callers ask for MODE_IN_CALL or
 * MODE_RINGTONE. Each method that touches the audio manager first checks it for null and falls
 * back to a no-op, false or -1.
 */
package com.netease.nrtc.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.netease.nrtc.trace.OrcTrace;

public class AudioRouteManager
{
	/**
	 * Filled by getInstance on first use and kept for the life of the process.
	 */
	private static AudioRouteManager         instance;
	public AudioManager audioManager;
	/**
	 * Mode that setAudioMode applies in place of a requested MODE_IN_CALL.
	 */
	private int                              communicationMode;
	private int                              ringtoneMode;
	/**
	 * Chosen from the final communication mode, then overridden for specific models; later checks
	 * in the constructor overwrite earlier ones.
	 */
	public int                              streamType;
	public int                              sampleRate; // default sample rate


	private AudioRouteManager(Context context)
	{
		// May be null if the service is unavailable; each method below that uses it checks for
		// that.
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// Map the communication mode
		if (Build.VERSION.SDK_INT < 11)
			communicationMode = AudioManager.MODE_IN_CALL;
		else
			communicationMode = AudioManager.MODE_IN_COMMUNICATION;
	
		// Devices that are forced to MODE_IN_CALL
		if (Build.MODEL.equalsIgnoreCase("MI 3C"))
		{
			// Listed models fall back to MODE_IN_CALL whatever the API level; only the first
			// matching branch of this chain runs.
			communicationMode = AudioManager.MODE_IN_CALL;
		}
		else if(Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
				&& (Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") || Build.MODEL.equalsIgnoreCase("HUAWEI A199")))
		{
			communicationMode = AudioManager.MODE_IN_CALL;
		} 
		else if(Build.MANUFACTURER.equalsIgnoreCase("HTC")
				&& (Build.MODEL.startsWith("HTC M8") || Build.MODEL.equalsIgnoreCase("HTC_D820u")))
		{
			communicationMode = AudioManager.MODE_IN_CALL;
		}
		else if(Build.MANUFACTURER.equalsIgnoreCase("LENOVO")
				&& (Build.MODEL.equalsIgnoreCase("Lenovo K910e")
					|| Build.MODEL.equalsIgnoreCase("Lenovo S860e")
					|| Build.MODEL.equalsIgnoreCase("Lenovo A750e")))
		{
			communicationMode = AudioManager.MODE_IN_CALL;
		}
		else if(Build.MANUFACTURER.equalsIgnoreCase("YuLong") && Build.MODEL.equals("9070"))
		{
			communicationMode = AudioManager.MODE_IN_CALL;
		}
		else if(Build.MODEL.equals("SM701"))
		{
			communicationMode = AudioManager.MODE_IN_CALL;
		}
		else if(Build.MODEL.equalsIgnoreCase("A0001"))
		{
			communicationMode = AudioManager.MODE_IN_CALL;			
		}
		else if(Build.MODEL.equalsIgnoreCase("XT1058")
				|| Build.MODEL.equalsIgnoreCase("XT1053")
				|| Build.MODEL.equalsIgnoreCase("XT1060")
				)
		{
			communicationMode = AudioManager.MODE_IN_CALL;	
		}
		
		// Set the ringtone mode (alert sound)
		ringtoneMode = AudioManager.MODE_RINGTONE;
		
		// Stream type
		if ((Build.VERSION.SDK_INT >= 11) && (communicationMode == AudioManager.MODE_IN_COMMUNICATION))
			streamType = 7;
		else
			streamType = AudioManager.STREAM_VOICE_CALL;
			
		// These model overrides run after the mode-based choice, so a matching device gets
		// STREAM_VOICE_CALL even on API 11 or later.
		if (Build.MODEL.equalsIgnoreCase("HUAWEI Y321-C00"))
		streamType = AudioManager.STREAM_VOICE_CALL;

		if (Build.MANUFACTURER.equalsIgnoreCase("Hisense"))
		{
			if (Build.MODEL.equalsIgnoreCase("HS-E956Q"))
				streamType = AudioManager.STREAM_VOICE_CALL;
			if (Build.MODEL.equalsIgnoreCase("HS-EG958"))
				streamType = AudioManager.STREAM_VOICE_CALL;
		}

		if (Build.MANUFACTURER.compareToIgnoreCase("Motorola") == 0
				&& (Build.MODEL.equals("MB860") || Build.MODEL.equals("DROID BIONIC")))
			streamType = 5;

		// result unused
		Build.MODEL.equals("MB860");
			
		// Default sample rate
		sampleRate = 16000;		
	}
	
	/**
	 * Only the first call's context is used, reduced to its application context; later calls
	 * ignore their argument.
	 */
	public static AudioRouteManager getInstance(Context context)
	{
		if (instance == null) 
		{
			synchronized (AudioRouteManager.class) 
			{
				if (instance == null)
				{
					instance = new AudioRouteManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Names a mode for the trace log; an unlisted value such as 42 prints as Unknown:42.
	 */
	private static String modeToString(int audioMode) 
	{
		switch (audioMode) 
		{
			case AudioManager.MODE_INVALID:
				return "MODE_INVALID";
			case AudioManager.MODE_CURRENT:
				return "MODE_CURRENT";
			case AudioManager.MODE_NORMAL:
				return "MODE_NORMAL";
			case AudioManager.MODE_RINGTONE:
				return "MODE_RINGTONE";
			case AudioManager.MODE_IN_CALL:
				return "MODE_IN_CALL";
			case AudioManager.MODE_IN_COMMUNICATION:
				return "MODE_IN_COMMUNICATION";
			default:
				return "Unknown:" + audioMode;
		}
	}
	
	// Switch the speakerphone on or off
	public final int setLoudSpeaker2(boolean loudspeaker)
	{			
		// Returns -1 when there is no audio manager and 0 after applying the change.
		if (audioManager == null)
		{
			OrcTrace.info("RTC-AUDIO", "Could not change audio routing - no audio manager");
			return -1;
		}

		{
			audioManager.setSpeakerphoneOn(loudspeaker);
			
			// Logs the requested state next to the state read back from the manager.
			OrcTrace.info("RTC-AUDIO", "setLoudSpeaker(" + loudspeaker + ":" + isSpeakerphoneOn() + ")");
		}
		
		return 0;
	}

	// Set the audio mode; MODE_IN_CALL and MODE_RINGTONE map to the device-specific modes
	public final void setAudioMode(int newMode)
	{
		// Does nothing, not even logging, when no audio manager exists.
		if (audioManager != null)
		{
			OrcTrace.info("RTC-AUDIO", "set mode: " + AudioRouteManager.modeToString(newMode));
			
			// On API 11 or later with an unlisted model, a MODE_IN_CALL request sets
			// MODE_IN_COMMUNICATION; any other mode passes through unchanged.
			if (newMode == AudioManager.MODE_IN_CALL)
			{
				OrcTrace.info("RTC-AUDIO", "set audio mode: " + AudioRouteManager.modeToString(communicationMode));
				audioManager.setMode(communicationMode);
			}
			else if (newMode == AudioManager.MODE_RINGTONE)
			{
				OrcTrace.info("RTC-AUDIO", "set audio mode: " + AudioRouteManager.modeToString(ringtoneMode));
				audioManager.setMode(ringtoneMode);
			}
			else
				audioManager.setMode(newMode);
		}
	}

	public final boolean isWiredHeadsetOn() 
	{
		if (audioManager != null)
			return audioManager.isWiredHeadsetOn();
		else
			return false;
	}
	
	public final boolean isSpeakerphoneOn() 
	{
		if (audioManager != null)
			return audioManager.isSpeakerphoneOn();
		else
			return false;
	}
}
