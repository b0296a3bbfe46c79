/*
 * Runs a dialog that records a voice clip to the file the caller gives, lets the user play it
 * back, and hands it to the target fragment. The buttons form a state machine: at first only
 * record shows, while recording only stop shows, during playback stop and send show, and after a
 * stop play and send show. chronometer2 shows the recording time or the clip length, while
 * chronometer1 counts playback and moves the progress bar. The recorder and player are released on
 * stop and in onPause, and cancelling the dialog deletes the file.
 */
package com.selvitec.toktoktok.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ProgressBar;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok2.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RecoderDialogFragment extends DialogFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{
    private ProgressBar progress;
    private Chronometer chronometer1;
    private Chronometer chronometer2;
    private View recoder;
    private View play;
    private View stop;
    private View send;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private Uri contentUri;
    private boolean isRecording = false;

    /** The file goes in the arguments and the caller is the target, so a recreated dialog has both. */
    public static final RecoderDialogFragment getInstance(Fragment f, Uri contentUri) {
    	RecoderDialogFragment dialog = new RecoderDialogFragment();
    	Bundle args = new Bundle();
    	args.putParcelable("contentUri", contentUri);
    	dialog.setArguments(args);
    	dialog.setTargetFragment(f, ChatingRoomLeftMenuFragment.REQUEST_VOICE_MAIL);
    	return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_recoder, null);
		contentUri = getArguments().getParcelable("contentUri");
		progress = (ProgressBar) view.findViewById(R.id.dialogRecoder_progress);
		chronometer1 = (Chronometer) view.findViewById(R.id.dialogRecoder_chronometer1);
		chronometer2 = (Chronometer) view.findViewById(R.id.dialogRecoder_chronometer2);
		recoder = view.findViewById(R.id.dialogRecoder_recoder);
		play = view.findViewById(R.id.dialogRecoder_play);
		stop = view.findViewById(R.id.dialogRecoder_stop);
		send = view.findViewById(R.id.dialogRecoder_send);

		recoder.setOnClickListener(this);
		play.setOnClickListener(this);
		stop.setOnClickListener(this);
		send.setOnClickListener(this);
		// The bar starts full. Stop empties it, and playback ticks refill it once onPrepared has
		// set its max to the clip length.
		progress.setProgress(progress.getMax());
		chronometer1.setText("00:00");
		chronometer2.setText("00:00");
		// 처음에는 녹음 버튼만 보이게 한다.
		recoder.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		stop.setVisibility(View.GONE);
		send.setVisibility(View.GONE);
		chronometer1.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// This is elapsed milliseconds from the wall clock, because the bases are set from
				// System.currentTimeMillis. The same value moves the progress bar, whose max is
				// the clip length in milliseconds.
				long currntTime = System.currentTimeMillis() - chronometer.getBase();
				chronometer.setText(getTimeFormat(currntTime));
				progress.setProgress((int)currntTime);
			}
		});
		chronometer2.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// One second is added before formatting: 1,200 ms elapsed becomes 2,200 and shows
				// 00:02.
				long currntTime = System.currentTimeMillis() - chronometer.getBase() + 1000;
				chronometer.setText(getTimeFormat(currntTime));
			}
		});
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(DialogFragment.STYLE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
    }
	
	@Override
	public void onPause() {
		super.onPause(); 
		// Leaving the screen frees the recorder and player. A later stop click finds them null and
		// skips them.
		if(recorder != null){
			recorder.release();
			recorder = null;
		}
		if(player != null){
			player.release();
			player = null;
		}
		TokTokTokApplication.globalUtil.pause(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TokTokTokApplication.globalUtil.resume();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling discards the clip: the file at the caller's URI path is deleted if it exists.
		File file = new File(contentUri.getPath());
		if(file.exists()){
			file.delete();
		}
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogRecoder_recoder:
			// This is set before prepare, so the next stop is treated as the end of a recording
			// even if prepare fails.
			isRecording = true;
			recoder.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFile(contentUri.getPath());
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			try {
				recorder.prepare();
				recorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
			chronometer2.setText("00:00");
			chronometer2.setBase(System.currentTimeMillis());
			chronometer2.start();
			break;
		case R.id.dialogRecoder_play:
			recoder.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			send.setVisibility(View.VISIBLE);
			player = new MediaPlayer();
			try {
				player.setDataSource(contentUri.getPath());
				// The listeners are set before prepare so that onPrepared can set up the display
				// and onCompletion can end playback.
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.prepare();
				player.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.dialogRecoder_stop:
			recoder.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			stop.setVisibility(View.GONE);
			send.setVisibility(View.VISIBLE);
			// Emptying the bar marks the end of either mode, and isRecording tells which mode is
			// ending.
			progress.setProgress(0);
			if(isRecording){
				isRecording = false;
				chronometer2.stop();
				// onPause, or a failed prepare, may have released it already.
				if(recorder != null){
					recorder.stop();
					recorder.release();
					recorder = null;
				}
			}else{
				chronometer1.stop();
				chronometer1.setText("00:00");
				if(player != null){
					player.release();
					player = null;
				}
			}
			break;
			
		case R.id.dialogRecoder_send:
			// No data is attached, because the target already holds the URI it passed to
			// getInstance.
			getTargetFragment().onActivityResult(ChatingRoomLeftMenuFragment.REQUEST_VOICE_MAIL, Activity.RESULT_OK, null);
			dismiss();
			break;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// This is the clip length plus one second, as in chronometer2's tick: a 4,500 ms clip
		// shows 00:05.
		int currntTime = mp.getDuration() + 1000;
		chronometer2.setText(getTimeFormat(currntTime));
		progress.setMax(mp.getDuration());
		chronometer1.setBase(System.currentTimeMillis());
		chronometer1.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// This reuses the stop path with isRecording false. That stops chronometer1 and releases
		// the player, leaving play and send visible.
		onClick(stop);
	}
	
	private String getTimeFormat(long time){
		// Whole minutes come first, then seconds within the minute: 75,000 ms gives 01:15.
		return String.format(Locale.getDefault(), "%02d:%02d", time/60000, (time/1000) % 60);
	}
	
	
}
