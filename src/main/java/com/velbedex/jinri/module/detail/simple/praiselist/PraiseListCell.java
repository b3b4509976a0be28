/*
 * Row for one praising user in the praise list, reusing CommentCell's binding and click listener.
 * initViews looks up the avatar and name views, builds both default avatar drawables and wires
 * click handling; bind then fills the avatar URL, default icon and nickname from the item's
 * user_info.
 */
package com.velbedex.jinri.module.detail.simple.praiselist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell;
import com.velbedex.jinri.module.feed.model.RawUserInfo;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class PraiseListCell extends CommentCell {

	protected AsyncImageBroderView iconView;
	protected TextView nameView;

	protected BitmapDrawable womanIcon;
	protected BitmapDrawable manIcon;

	public PraiseListCell(Context context) {
		super(context);
	}

	@Override
	public void bind(CommentItem item, int position) {
		super.bind(item, position);
		bindUser(item);
	}

	protected void bindUser(CommentItem item) {
		String nameText = "";
		String url = "";
		// Without user info the row shows an empty name, an empty URL and the man icon.
		BitmapDrawable defaultIcon = this.manIcon;
		if (item != null && item.user_info != null) {
			RawUserInfo info = item.user_info;
			nameText = info.nick_name;
			url = info.header;
			String sex = info.sex;
			boolean isWomanIcon = false;
			// Only "1" or "0" selects the man icon; any other sex value, including null or "2",
			// selects the woman icon.
			if (!"1".equals(sex) && !"0".equals(sex)) {
				isWomanIcon = true;
			}
			defaultIcon = isWomanIcon ? this.womanIcon : this.manIcon;
		}
		// The avatar is drawn as a still, circular image with no fade, using the sex-based
		// drawable as its default.
		iconView.setUrl(ImageRequestBuilder2.forFirstFrame(url, defaultIcon, null, -1)
				.setAnimated(false)
				.setRoundingParams(RoundingParams.asCircle())
				.setFadeDuration(0)
				.build2());
		nameView.setText(nameText);
	}

	@Override
	public int getLayoutId() {
		return R.layout.praise_list_cell_layout;
	}

	@Override
	protected void initViews() {
		iconView = (AsyncImageBroderView) view.findViewById(R.id.user_icon);
		nameView = (TextView) view.findViewById(R.id.user_name);
		Resources r = context.getResources();
		// Both icons are created here, so bindUser relies on initViews having run; before that
		// both are null.
		this.womanIcon = new BitmapDrawable(r, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
		this.manIcon = new BitmapDrawable(r, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
		
		// Taps on the avatar and the name share one stream, and only the first tap in each 2000 ms
		// window reaches the listener, so taps 500 ms apart give one onUserClick with the row's
		// position and user_info.
		Observable.merge(RxView.clicks(iconView), RxView.clicks(nameView))
				.throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {

			@Override
			public void call(Void nil) {
				listener.onUserClick(getPosition(), getItem().user_info);
			}

		});
	}

}
