/*
 * Base screen for publish pages. Subclasses supply the layout and the publish action. The base
 * wires up the title bar's back button and the publish button, destroys the presenter in
 * onDestroy, and stores a picked location from an activity result. The title-bar back button and
 * the system back key both go through tryFinish. It either finishes at once or, when a subclass
 * makes shouldConfirmExit return true, shows a dialog whose confirm runs onExitConfirmed and then
 * finish.
 */
package com.velbedex.jinri.module.pubarticle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.pojo.LocationItem;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.SafeClickListener;
import com.velbedex.jinri.widget.TitleBar;

public abstract class BasePublishActivity<P extends PubPresenter> extends BaseActivity implements PresenterHolder<P>{
	/**
	 * Computed once when the class loads.
	 */
	public static final int DEFAULT_MARGIN = DisplayUtils.dp(25);

	protected View contentView;
	private P presenter;
	private TitleBar titleBar;
	private Button publishButton;

	protected LocationItem location = new LocationItem();

	/**
	 * Only clicks from the view with id publish_tv reach onPublish.
	 */
	private View.OnClickListener publishClickListener = new SafeClickListener() {
		@Override
		public void onSafeClick(View v) {
			if (v.getId() == R.id.publish_tv) {// 发布
				onPublish();
			}
		}
	};

	protected abstract int getLayoutId();

	protected abstract void onPublish();

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setImmersiveEnabled(true);
		// Must run before the lookups below. The subclass layout has to contain title_bar and
		// publish_tv, or the calls on them fail with a null view.
		setContentView(getLayoutId());
		// May be null, because onDestroy checks it before calling destroy.
		presenter = getPresenter();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		publishButton = (Button)findViewById(R.id.publish_tv);

		titleBar.showLeftBtn();
		titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryFinish();
			}
		});
		publishButton.setOnClickListener(publishClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.destroy();
		}
	}

	/**
	 * 设置发布按钮是否可点击
	 * @param enable
	 */
	protected void setPublishEnabled(boolean enable){
		publishButton.setEnabled(enable);
	}
	/**
	 * 结束页面
	 * @return 是否弹出退出提示框
	 */
	protected boolean tryFinish(){
		if(shouldConfirmExit()){
			showExitDialog();
			// Returns true so onBackPressed skips the default handling and the dialog decides
			// whether the screen closes.
			return true;
		}
		finish();
		// Returns false after finish(), so onBackPressed also falls through to
		// super.onBackPressed.
		return false;
	}

	/**
	 * 结束页面时是否弹框确认
	 * @return
	 */
	protected boolean shouldConfirmExit(){
		return false;
	}
	private void showExitDialog(){
		AlertDialog exitDialog = new AlertDialog.Builder(this, R.style.Common_Dialog)
				.setTitle("提示").setMessage("确定退出？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// onExitConfirmed runs before finish, while the activity is still open.
						onExitConfirmed();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(true).create();
		MainActivity.showDialog(exitDialog);
	}
	@Override
	public void onBackPressed() {
		// tryFinish returns true when the exit dialog is showing, and then the default back
		// handling is skipped.
		if (!tryFinish()) {
			super.onBackPressed();
		}
	}

	/***
	 * 当用作确认退出状态，用户在提示框里点击退出按钮后调用
	 */
	protected void onExitConfirmed(){

	}

	protected void onLocationSelected(LocationItem location){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped before the request code is checked.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		if (requestCode == 121) {// 选地点
			// All four extras must be present. Otherwise location keeps its previous values. The 0
			// defaults apply only if an extra has the wrong type.
			if (data.hasExtra("poiitem_name") && data.hasExtra("poiitem_address")
					&& data.hasExtra("poiitem_latitude")
					&& data.hasExtra("poiitem_longitude")) {
				location.setLatitude(data.getDoubleExtra("poiitem_latitude", 0));
				location.setLongitude(data.getDoubleExtra("poiitem_longitude", 0));
				location.setLocationname(data.getStringExtra("poiitem_name"));
				location.setAddress(data.getStringExtra("poiitem_address"));
			}
		}
	}
}
