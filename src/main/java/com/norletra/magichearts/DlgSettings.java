/*
 * Edits the sound and music switches. onCreate copies both values from GameConfig into checkboxes
 * and remembers them. OK runs saveSettings, which compares each checkbox with its remembered value
 * and updates SoundManager and GameConfig only when they differ, stopping or starting the music as
 * well. The Cancel button and a cancel of the dialog write nothing, so checkbox changes are
 * dropped there; all three exit paths call Core.hideDlg.
 */
package com.norletra.magichearts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.norletra.core.Core;
import com.norletra.core.SoundManager;

public class DlgSettings extends Dialog
{
	/**
	 * Values from when the dialog opened; saveSettings compares against them so that only changes
	 * are applied.
	 */
	private boolean mOrgSoundEnabled;
	private boolean mOrgMusicEnabled;

	public DlgSettings(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_settings);

		setTitle("Settings");

		mOrgSoundEnabled = GameConfig.getInstance().isSoundEnabled();
		CheckBox soundButton = (CheckBox)findViewById(R.id.settingsChboxSound);
		soundButton.setChecked(mOrgSoundEnabled);

		mOrgMusicEnabled = GameConfig.getInstance().isMusicEnabled();
		CheckBox musicButton = (CheckBox)findViewById(R.id.settingsChboxMusic);
		musicButton.setChecked(mOrgMusicEnabled);

		Button btnOk = (Button)findViewById(R.id.settingsBtnOk);
		btnOk.setOnClickListener(new DlgSettingsOkListener());

		Button btnCancel = (Button)findViewById(R.id.settingsBtnCancel);
		btnCancel.setOnClickListener(new DlgSettingsCancelListener());

		// Covers a cancel without either button, so Core.hideDlg still runs on that path.
		setOnCancelListener(new DlgSettingsOnCancelListener());
	}


	private class DlgSettingsOkListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Core.hideDlg();

			saveSettings();
			Resources.playSound(3, 0);
			dismiss();
		}
	}

	private class DlgSettingsCancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Core.hideDlg();
			Resources.playSound(3, 0);
			dismiss();
		}
	}

	private class DlgSettingsOnCancelListener implements OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			Core.hideDlg();
		}

	}

	private void saveSettings()
	{
		boolean setting;

		CheckBox soundButton = (CheckBox)findViewById(R.id.settingsChboxSound);
		setting = soundButton.isChecked();
		// The two branches together catch a change in either direction; an unchanged checkbox
		// skips both and writes nothing.
		if(setting==false && mOrgSoundEnabled==true)
		{
			SoundManager.setEnabledSound(setting);
			GameConfig.getInstance().setSoundEnabled(setting);
		}
		else if(setting==true && mOrgSoundEnabled==false)
		{
			SoundManager.setEnabledSound(setting);
			GameConfig.getInstance().setSoundEnabled(setting);
		}

		CheckBox musicButton = (CheckBox)findViewById(R.id.settingsChboxMusic);
		setting = musicButton.isChecked();
		if(setting==false && mOrgMusicEnabled==true)
		{
			// Music is stopped while still enabled, before SoundManager and GameConfig are
			// switched off.
			Resources.stopMusic();
			SoundManager.setEnabledMusic(setting);
			GameConfig.getInstance().setMusicEnabled(setting);
		}
		else if(setting==true && mOrgMusicEnabled==false)
		{
			// SoundManager is enabled before playMusic is called, and GameConfig is updated last.
			SoundManager.setEnabledMusic(setting);
			Resources.playMusic(1, true);
			GameConfig.getInstance().setMusicEnabled(setting);
		}
	}

}
