/*
 * Share menu dialog that shows a four-column grid of share targets above a footer strip, over a
 * full-width, content-high window. The constructor binds the views, attaches the click and
 * accessibility listeners, then sets the window attributes, in that order. Tapping the background
 * image or the footer dismisses it, and so does the menu key in mode 0. A configuration-change
 * observer view makes the share item sizes refresh again.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.share.DismissListener;
import com.velbedex.jinri.module.share.ShareListAdapter;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.ActivityUtil;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

/**
 * 封装分享 dialog 
 */
@SuppressLint("NewApi")
public class PopMenuDialog extends Dialog implements View.OnClickListener{
	
	private RecyclerView gridRecycler;
	
	private LinearLayoutManager layoutManager;
	
	private ObserveConfigurationChangedView configChangeView;
	
	private DismissListener dismissListener;     //dismiss 监听器
	
	private Context context;
	
	private LinearLayout menuMain;
	
	private ImageView touchEventView;
	
	private View divider;
	
	private LinearLayout footer;
	
	private ActivityStack configManager = null;
	
    private int mode ;
    
	/**
	 * The context is kept because bindViews and the configuration callback use it, and mode
	 * decides whether the menu key dismisses.
	 */
	public PopMenuDialog(Context context, int theme, int mode) {
		super(context, theme);
		this.context = context;
		this.mode = mode;
		init();
	}
	
	/**
	 * 绑定views
	 * 设置点击监听器
	 * 设置dialog属性
	 */
	private void init() {
		// Views must be bound before setListeners, which dereferences touchEventView and footer.
		bindViews();
		setListeners();
		configureWindow();
	}
	
	/**
	 * 绑定views
	 */
	private void bindViews() {
		configManager = ActivityStack.getInstance(); 
		
		setContentView(R.layout.view_pop_menu_main);
		touchEventView = ((ImageView) findViewById(R.id.touch_event));
		menuMain = (LinearLayout) findViewById(R.id.menu_main);
		gridRecycler = (RecyclerView) findViewById(R.id.menu_grid_top);
		// 横屏时，位置 6 及以后的项目增加上边距
		RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration(){
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Orientation is read on every layout pass, so after a rotation the extra top
				// margin appears or disappears without re-adding the decoration.
				if(getContext().getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE && parent.getChildAdapterPosition(view)>=6){
					outRect.top = DisplayUtils.dpToPx(10);
				}
			}
		};
		gridRecycler.addItemDecoration(itemDecoration);
		layoutManager = new GridLayoutManager(context, 4);
		gridRecycler.setLayoutManager(layoutManager);
		
		footer = (LinearLayout)findViewById(R.id.menu_footer);
		divider = findViewById(R.id.rss_divider);
		configChangeView = (ObserveConfigurationChangedView) findViewById(R.id.observ_configchange);
		// Item sizes refresh on each configuration change, but only while the dialog's context is
		// still a valid activity.
		configChangeView.setListener(new ObserveConfigurationChangedView.ConfigurationListener(){
			@Override
			public void onChanged(Configuration configuration) {
				if(ActivityUtil.isActivityValid(context)){
					refreshShare();
				}
			}
		});
		
		// Also refreshes once during construction so the first display uses the current sizes.
		refreshShare();
	}
	
	/**
	 * 重新刷新分享列表
	 */
	private void refreshShare(){
		ShareListAdapter.refreshItemSize();
	}
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		//背景点击监听器
		touchEventView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		//无障碍监听器
		touchEventView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
			@Override
			public void sendAccessibilityEvent(View host, int eventType) {
				// The background view's description is reset to "取消" just before each
				// accessibility event it sends, so screen readers announce it as the cancel
				// action.
				host.setContentDescription("取消");
				super.sendAccessibilityEvent(host, eventType);
			}
		});
		footer.setOnClickListener(this);
	}
	
	/**
	 * 设置dialog属性
	 */
	private void configureWindow() {
        WindowManager.LayoutParams att = getWindow().getAttributes();

        att.width = WindowManager.LayoutParams.MATCH_PARENT;
        att.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
        // From API N onward only the width and height are changed, and gravity and offsets keep
        // their window defaults.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            att.x = 0;
            att.y = -1000;
            att.gravity = Gravity.BOTTOM;
        }
        
    	// Pushes the edited attributes to the window so they take effect.
    	onWindowAttributesChanged(att);

		setCancelable(true); //用于处理返回键
		setCanceledOnTouchOutside(true); //触摸dialog外事件
	}
	
	public RecyclerView getGridRecycler(){
		return gridRecycler;
	}
		

	
	/**
	 * 对上方gridRecycleView的高度进行调整
	 * @param dataCount 显示的数据项目数目
	 */
	public void adjustRecycleViewHeight(int dataCount) {
		UploadLogger.logInfo("share", "adjustRecycleViewHeight dataCount:"+dataCount);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) gridRecycler.getLayoutParams();
		int height = 0;
		// With four columns, up to four items fit in one row and get 130 dp. For example, 4 gives
		// 130 dp and 5 gives 230 dp.
		if (dataCount <= 4) {
			height = DisplayUtils.dpToPx(130);
		} else {
			height = DisplayUtils.dpToPx(230);
		}
		para.height = height;
		UploadLogger.logInfo("share", "adjustRecycleViewHeight height:"+height);
		gridRecycler.setLayoutParams(para);
	}
	
	
	/**
	 * The wrapper reads the field when the dialog is dismissed, so a null listener makes dismissal
	 * a no-op.
	 */
	public void setShareListener(DismissListener listener) {
		dismissListener = listener;
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}

			}
		});

	}
	
	public void onDataRefresh(){
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu-key release in mode 0 dismisses the dialog and is consumed. Any other key or mode
		// goes to the default dispatch.
		boolean result = true;
		if(mode == 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}


	@Override
	public void onClick(View view) {
		int id = view.getId() ;
		switch (id){
			// Only the footer is handled; other views routed here are ignored.
			case R.id.menu_footer:
				//menu tail space click
				dismiss();
				break;
			default:
				break ;
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any exception during touch dispatch is swallowed, and the event is then reported as not
		// handled.
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(event);
		} catch (Exception e) {
		}
		return result;
	}


}
