/*
 * Builds a settings row from setting_item_layout with a left icon, two left labels, a right label,
 * a right icon, a tips image and text, and a top divider. XML attributes supply the first icons
 * and texts, which initViews() applies through the same setters used at runtime. In these setters,
 * a null or empty text hides its label and a resource id of zero or less hides its icon. The top
 * divider starts hidden.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

public class SettingItemView extends RelativeLayout {

    protected View topDivider;
    protected AsyncImageView leftIcon;
    protected ImageView rightIcon;
    protected TextView leftDesc ,leftDesc2;
    protected TextView rightDesc;
    private TextView tipsText;
    protected ImageView tipsImage;
    protected Context context;

    protected int leftIconRes, rightIconRes;
    protected String leftDescText, rightDescText,leftDesc2Text;
    protected ActivityStack themeHelper = null;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        {
            // Indices 0 and 1 are the left and right icon resources, which default to -1 so that a
            // missing attribute hides the icon. Indices 2, 3 and 4 are the left, second left and
            // right texts, which are null when absent.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.SettingItemView);
            leftIconRes = a.getResourceId(0, -1);
            rightIconRes = a.getResourceId(1, -1);
            leftDescText = a.getString(2);
            leftDesc2Text = a.getString(3);
            rightDescText = a.getString(4);
            a.recycle();
            // Called after the attributes are read so that initViews() can apply them.
            initViews(context);
        }
    }

    protected void initViews(Context context) {
        // context and themeHelper are assigned here rather than in the constructor, so an override
        // must set them itself. Because the constructor calls this method, an override also runs
        // before the subclass's own field initializers.
        this.context = context;
        this.themeHelper = ActivityStack.getInstance();

        LayoutInflater.from(this.context).inflate(R.layout.setting_item_layout, this,true);
        leftIcon = (AsyncImageView) findViewById(R.id.left_icon);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        leftDesc = (TextView) findViewById(R.id.left_desc);
        leftDesc2 = (TextView) findViewById(R.id.left_desc2);
        rightDesc = (TextView) findViewById(R.id.right_desc);
        setmTipsImage((ImageView) findViewById(R.id.tips_img));
        tipsText = (TextView)findViewById(R.id.tips_text);
        topDivider = findViewById(R.id.top_divider);
        topDivider.setVisibility(GONE);

        setLeftIcon(leftIconRes);
        setRightIcon(rightIconRes);
        setLeftDesc(leftDescText);
        setRightDesc(rightDescText);
        setLeftDesc2(leftDesc2Text);
    }

    /**
     * 加载左侧图标
     */
    private void loadLeftIcon(final AsyncImageView leftIcon, final int leftIconRes) {
        if (leftIconRes > 0) {
            leftIcon.setVisibility(View.VISIBLE);
            // Loads a local drawable through the async image view, using a null url and the
            // resource id as the source.
            leftIcon.setUrl(ImageRequestBuilder2.forSource(null, null,null, leftIconRes).build2());
        } else {
            leftIcon.setVisibility(View.GONE);
        }
    }

    public void setLeftDesc2(String desc2) {
        if(leftDesc2 != null){
            if (desc2 == null || "".equals(desc2)) {
                leftDesc2.setVisibility(View.GONE);
            } else {
                leftDesc2.setVisibility(View.VISIBLE);
                leftDesc2.setText(desc2);
            }
        }

    }

    /**
     * 加载右侧图标
     */
    private void applyRightIcon(final ImageView rightIcon, final int rightIconRes) {
        if (rightIconRes > 0) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(rightIconRes);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setLeftDesc2(), this method requires a label that is not null.
     */
    protected void setTextOrHide(TextView label, String desc) {
        if (desc == null || "".equals(desc)) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(desc);
        }
    }

    public void setLeftIcon(int leftResId) {
        // The icon is hidden first, and loadLeftIcon() shows it again only for an id above zero.
        leftIcon.setVisibility(GONE);

        loadLeftIcon(leftIcon, leftResId);
    }

    public void setLeftIcon(String url,boolean flag) {
        // A null or empty url leaves the current image untouched. The icon's visibility is not
        // changed either way, so an icon hidden by setLeftIcon(int) stays hidden even when a url
        // is given.
        if(!TextUtils.isEmpty(url)) {
            leftIcon.setUrl(ImageRequestBuilder2.forSource(url, null, null, R.drawable.tips_icon_fail).build2());
        }
    }

    public void setRightIcon(int rightResId) {
        applyRightIcon(rightIcon, rightResId);
    }

    public void setLeftDesc(String desc) {
        setTextOrHide(leftDesc, desc);
    }

    public TextView getLeftDesc(){
        return leftDesc;
    }

    public void setRightDesc(String desc) {
        setTextOrHide(rightDesc, desc);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

	public ImageView getLeftIcon() {
		return leftIcon;
	}

    public View getmTipsView() {
        return tipsText;
    }

    public View getTipsImageView() {
        return tipsImage;
    }

    public void setmTipsImage(ImageView mTipsImage) {
        this.tipsImage = mTipsImage;
    }

    public TextView getmLeftDesc() {
        return leftDesc;
    }

    public void setTopDividerViewVisible(boolean isShow){
        topDivider.setVisibility(isShow ? VISIBLE : GONE);
    }
}
