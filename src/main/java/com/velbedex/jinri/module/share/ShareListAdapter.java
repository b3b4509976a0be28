/*
 * Binds share menu items to icon-and-label cells in the share dialog's RecyclerView and reports
 * taps back as positions through ItemClickListener. Cell width and label size are static values
 * computed from the screen width when the class loads and recomputed by refreshItemSize(), so
 * every adapter instance shares them. The image-loading callbacks required by the base adapter do
 * nothing, because the icons come from drawable resources.
 */
package com.velbedex.jinri.module.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.exportedui.recyclerview.HeaderFooterRecyclerAdapter;
import com.velbedex.jinri.module.share.model.ShareIconViewHolder;
import com.velbedex.jinri.module.share.model.ShareItemInfo;
import com.velbedex.jinri.utils.SafeClickListener;
import com.velbedex.jinri.utils.DisplayUtils;

public class ShareListAdapter extends HeaderFooterRecyclerAdapter<ShareIconViewHolder, ShareItemInfo> {
  private static int LARGE_SPACING = DisplayUtils.dpToPx(20);
  private static int SMALL_SPACING = DisplayUtils.dpToPx(15);

  /**
   * Static, so all adapter instances share it; bindItemViewHolder writes it on each bind.
   */
  public static int currentMargin = SMALL_SPACING;

  public static int ITEM_SPACING = DisplayUtils.dpToPx(15);

  private int layoutResId = R.layout.view_share_list_item;
  /**
   * Takes the screen width minus one small spacing and four item spacings, then scales it by 2/9
   * in integer math. If the screen is 1080 px and 15 dp is 45 px, (1080 - 45 - 180) * 2 / 9 gives
   * 190.
   */
  public static int ITEM_WIDTH = (DisplayUtils.getScreenWidth() - SMALL_SPACING - 4 * ITEM_SPACING) * 2 / 9;

  //ITEM_HEIGHT就是字体的大小
  //目前设置为ITEM_WIDTH/5
  public static int ITEM_HEIGHT = ITEM_WIDTH / 5;

  Context context;

  private ItemClickListener itemClickListener;

  public ShareListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Call after the screen width changes so the static sizes match it again; cells already bound
   * keep their old sizes until they are rebound.
   */
  public static void refreshItemSize() {
    ITEM_WIDTH = (DisplayUtils.getScreenWidth() - SMALL_SPACING - 4 * ITEM_SPACING) * 2 / 9;
    ITEM_HEIGHT = ITEM_WIDTH / 5;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public int getViewType(int position) {
    return 0;
  }

  @Override
  public void bindItemViewHolder(ShareIconViewHolder holder, int position) {

    final ShareItemInfo item = getItem(position);
    final int viewType = getViewType(position);

    if (viewType == 0) {
      currentMargin = ShareListAdapter.SMALL_SPACING;
    } else {
      currentMargin = ShareListAdapter.LARGE_SPACING;
    }

    // The left margin is half the small spacing at every position.
    applyLeftMargin(position, holder.container);

    // The label size is set in pixels, so on the 190 px example width the text is 38 px.
    holder.appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_HEIGHT);
    if (item != null) {
      // The icon and the whole cell both report the same position. setItemClickListener must be
      // called before the first tap, because the listener is never null-checked.
      holder.icon.setOnClickListener(new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
          itemClickListener.onItemClick(position);
        }
      });
      bindItemView(item, holder, viewType);
    }

    if (getData() != null) {
      // Half an item spacing on each side adds up to one full ITEM_SPACING between neighbouring
      // cells.
      holder.itemView.setPadding(ITEM_SPACING / 2, 0, ITEM_SPACING / 2, 0);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        itemClickListener.onItemClick(position);
      }
    });
  }

  private void applyLeftMargin(int position, View view) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    params.leftMargin = SMALL_SPACING / 2;
    view.setLayoutParams(params);
  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View fansView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

    return new ShareIconViewHolder(fansView);
  }


  @Override
  public void cancel(ImageLoader2.ImageResult holder) {

  }

  @Override
  public void load(ImageLoader2.ImageResult holder) {

  }

  @Override
  public void onItemVisible(int positionStart, int itemCount) {

  }

  @Override
  public void loadSized(ImageLoader2.ImageResult imageCollection, int positionStart, int itemCount) {

  }

  /**
   * item.enabled changes only the icon's enabled state; the cell's own click listener is set
   * regardless.
   */
  protected void bindItemView(ShareItemInfo item, ShareIconViewHolder holder, int viewType) {
    holder.icon.setVisibility(View.VISIBLE);
    holder.icon.setImageResource(item.getIconRes());
    holder.appName.setTextColor(context.getResources().getColor(R.color.menu_cancel_text_color));
    holder.icon.setEnabled(item.enabled);
    holder.appName.setText(item.getLabel());
  }

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface ItemClickListener {
    public void onItemClick(int position);
  }
}
