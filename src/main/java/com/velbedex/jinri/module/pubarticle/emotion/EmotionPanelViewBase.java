/*
 * Hosts a paged emoji panel that inserts picked items into an EditText and switches between that
 * panel and the soft keyboard. Construction inflates the layout, builds one seven-column grid per
 * 28 items, hands them to a ViewPager and routes scroll progress to the page indicator. Taps
 * append emoji text to editText or send it a delete key. switchPanel either runs the subclass
 * hooks around showing the keyboard or hides the panel, optionally shrinking its height from the
 * measured or remembered keyboard height.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情面板的基类，负责键盘和表情面板之间的切换
 *
 * 相关
 * emotionButton 表情按钮
 * panelView 主容器
 * handler 主线程handler
 * viewPager 表情分页容器
 * pages 表情容器
 * indicator 页面指示器
 */
public abstract class EmotionPanelViewBase extends FrameLayout {

    /**
     * Set true when the hide animation starts, and false when it ends or is cancelled.
     */
    protected   boolean animating=false;

    //隐藏时是否使用动画
    protected boolean animateOnHide=false;

    /*表情分页容器*/
    protected ViewPager viewPager;
    /*表情pages */
    protected ArrayList<RecyclerView> pages;
    /*主线程handler*/
    protected Handler handler;
    /*页面指示器*/
    protected ChangeColorPageIndicator indicator;
    /*表情按钮*/
    protected View emotionButton;
    /*调用方的输入框*/
    protected EditText editText;
    protected View anchorView;
    protected Context context;

    //表情面板
    protected View panelView;




    //显示为键盘状态
    protected final int modeKeyboard=1;


    //空状态
    protected final int modeNone=0;

    protected int currentMode=modeNone;

    //该view是否已经显示了
    protected boolean shown=false;

    //打印的时候看logtag比较清晰 内容就是定义为当前类名
    protected String logTag="EmotionPanelViewBase";


    //显示为表情状态
    protected final int modeEmotion=2;

    public EmotionPanelViewBase(Context context) {
        super(context);
        initView(context);
    }

    public EmotionPanelViewBase(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public EmotionPanelViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        this.context=context;
        View view= LayoutInflater.from(context).inflate(R.layout.fragment_emotion,this);
        indicator=(ChangeColorPageIndicator)view.findViewById(R.id.emotion_indicator);

        // Must run after the indicator lookup, because initPages sets the indicator's count.
        initPages(context);
        viewPager=(ViewPager)view.findViewById(R.id.emotion_viewpager);
        // Pages are built once and kept in the list: instantiateItem attaches the same
        // RecyclerView each time, and destroyItem detaches it first so it is never added twice.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {

                return pages.size();
            }
            @Override
            public boolean isViewFromObject(final View view, final Object o) {
                return (View)o==view;
            }
            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {

                container.addView(pages.get(position));

                return pages.get(position);
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {

                container.removeView(pages.get(position));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes each scroll step to the indicator, so its highlight fades between the two
                // visible pages.
                indicator.scrollTo(position,positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //处理更新ui
        handler=new Handler(Looper.getMainLooper());


    }


    private void initPages(Context context) {

        pages = new ArrayList<>();
        //表情个数 28个为1页
        int count=EmotionData.EMOTIONS.length/28+1;
        // The page count is length/28+1, so 69 items give 2+1 = 3 pages. A length that is an exact
        // multiple of 28 would add a trailing empty page.
        indicator.setCount(count);
        for(int i = 0; i <count; i++){
            RecyclerView recyclerView=new RecyclerView(context);
            recyclerView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            // Seven columns make a full 28-item page four rows tall.
            recyclerView.setLayoutManager(new GridLayoutManager(context,7));
            int begin=i*28;
            // The end index is clamped to the array length, so page 2 gets the slice 56..69, which
            // is 13 items. copyOfRange copies only references, so the items are shared with
            // EmotionData.
            int end=(i+1)*28>EmotionData.EMOTIONS.length ?EmotionData.EMOTIONS.length:(i+1)*28;
            List<EmotionItem> list= Arrays.asList(Arrays.copyOfRange(EmotionData.EMOTIONS,begin,end));
            EmotionGridAdapter adapter=new EmotionGridAdapter(list);
            adapter.setOnEmotionClickListener(new EmotionGridAdapter.OnEmotionClickListener() {
                @Override
                public void onEmotionClick(EmotionItem item) {
                    if(editText!= null){
                        // Any item whose content is not DELETE_KEY goes through append, which adds
                        // it after the field's existing text.
                        if(!EmotionData.DELETE_KEY.equals(item.content)){
                            editText.append(item.content);
                        }else{
                            // A key-down DEL event flagged as coming from the soft keyboard makes
                            // the EditText handle it like a backspace press.
                            KeyEvent keyEvent=new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0,0,0,0,KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                            editText.dispatchKeyEvent(keyEvent);
                        }

                    }
                }
            });
            recyclerView.setAdapter(adapter);
            pages.add(recyclerView);

        }

    }


    /*
     * 被view类调用，用来切换显示和隐藏
     *
     * */
    public void switchPanel(boolean tion) {
        // Nothing happens until both emotionButton and panelView are set; in either direction the
        // button is deselected.
        if(emotionButton != null && panelView != null){
            emotionButton.setSelected(false);
            // true means switch to the keyboard. The subclass positions its window, the panel is
            // hidden, the keyboard is requested, then restorePanelPosition undoes the positioning.
            if(tion){
                /**调整panel位置*/
                adjustPanelPosition();
                /**隐藏panel，然后显示键盘*/
                if(panelView.getVisibility() == View.VISIBLE) panelView.setVisibility(View.GONE);
                showKeyboard();
                /**恢复panel位置*/
                restorePanelPosition();
            }else{
                /**无动画切换*/
                if(!animateOnHide){
                    if(panelView.getVisibility() == View.VISIBLE){
                        panelView.setVisibility(View.GONE);
                    }
                }else{
                    /**动画隐藏panel：高度从键盘高度降到0，动画结束后隐藏panel*/
                    ValueAnimator animator=ValueAnimator.ofInt(getKeyboardHeight(),0);
                    // Each frame writes the animated value into panelView's layout height. After
                    // the animation ends that height stays at 0; a cancel leaves whatever height
                    // was reached, with the panel still visible.
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            panelView.getLayoutParams().height = (int)animation.getAnimatedValue();
                            requestLayout();
                        }
                    });
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateInterpolator());

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            animating = true;
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                            if(panelView.getVisibility() == View.VISIBLE){
                                panelView.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        }
    }

    /*抽象调整方法，由子类实现*/
    abstract void adjustPanelPosition();
    abstract void restorePanelPosition();




    /*
     *显示键盘
     * */
    protected void showKeyboard() {
        // With no editText, the keyboard request is skipped entirely.
        if(editText != null){
            editText.requestFocus();
            DisplayUtils.showSoftInput(context,editText);
        }
    }

    private int getKeyboardHeight(){
        // Prefers a live positive measurement and saves it. Otherwise it uses the saved value, and
        // if that is not positive either, 3/7 of screen height, multiplied first so integer
        // division doesn't give 0. A 1920 px screen gives 5760/7 = 822.
        int keyboardHeight=getKeyboardHeightNow();
        if(keyboardHeight<=0){
            //读取上次持久化存储的键盘高度
            keyboardHeight=ConfigPrefs.getInt("Emotion_keyboard_height");
            if(keyboardHeight<=0){
                keyboardHeight=DisplayUtils.getScreenHeight()* 3/7;
            }
        }else{
            ConfigPrefs.setInt("Emotion_keyboard_height",keyboardHeight);
        }
        return keyboardHeight;
    }

    /**
     * 获取键盘高度，0表示键盘已隐藏
     */
    private int getKeyboardHeightNow(){
        // Screen height minus status bar minus visible height: with 1920, 60 and 1100 px the
        // result is 760, and 1860 px visible gives 0. The cast requires an Activity context.
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序的可见显示区域。
         */
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //可见区域的高度
        int screenHeight = r.height();
        //计算键盘的高度
        int heightDifference = DisplayUtils.getScreenHeight()- DisplayUtils.getStatusBarHeight(context) - screenHeight;
        return heightDifference;
    }



}
