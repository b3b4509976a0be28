/*
 * Fragment whose whole view is a SimpleVideoPlayer built in onCreateView; a URL set before the
 * view exists is kept in playUrl and applied at creation, while later calls reach the player
 * directly. The cover and listener setters act only once the player exists, and resume and pause
 * are forwarded to it.
 */
package com.velbedex.jinri.module.pubarticle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.detail.video.SimpleVideoPlayer;

/**
 * 视频预览控件
 * 
 */
public class PreviewVideoFragment extends Fragment {

	// 播放器
	protected SimpleVideoPlayer player;

	private String playUrl = "";
	private boolean autoPlay = true;
	private boolean stopped;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		player = new SimpleVideoPlayer(getContext(), 1);
		// An empty stored URL means setPlayUrl is not called on the new player.
		if (!TextUtils.isEmpty(playUrl)) {
			player.setPlayUrl(playUrl);
		}
		return player;
	}

	public void setPlayUrl(String url) {
		playUrl = url;

		if (player != null) {
			player.setPlayUrl(playUrl);
		}
	}

	public void suspend() {
		onVideoClosed();
		stopped = true;
	}

	public void setCoverUrl(String url) {
		// Before onCreateView, or with an empty url, the cover is dropped rather than stored.
		if (player != null && !TextUtils.isEmpty(url)) {
			player.setCover(url, 0, 0);
			player.showCover();
		}
	}

	public void setPlayerStateListener(SimpleVideoPlayer.PlayerStateListener stateListener) {
		if (player != null) {
			player.setIPlayerStateListener(stateListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (player != null) {
			player.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopped = true;
		if(player != null){
			player.onPause();
		}
	}
	
	public void onVideoClosed(){
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
