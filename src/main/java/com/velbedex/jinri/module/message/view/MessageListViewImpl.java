package com.velbedex.jinri.module.message.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.detail.simple.SimpleDetailIntent;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.exportedui.recyclerview.HeaderFooterRecyclerAdapter;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.module.message.model.MessageRespData;
import com.velbedex.jinri.module.message.presenter.DefaultMessagePageController;
import com.velbedex.jinri.module.message.view.cell.MessageCellHolder;
import com.velbedex.jinri.module.message.view.cell.MessageCommentCell;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one message list: pull down refreshes, the footer loads more, and taps open the post or
 * the replied comment's media.
 */
public class MessageListViewImpl implements MessageListView, MessageItemListener {
    protected BaseMessageView view;
    protected Context context;
    protected DefaultMessagePageController controller;
    protected PullToRefreshRecyclerLayout refreshLayout;
    protected PullRefreshRecyclerView recyclerView;
    protected MessageAdapter adapter;

    public MessageListViewImpl(BaseMessageView view) {
        this.view = view;
        this.context = view.getContext();
    }

    @Override
    public BaseMessageView getView() {
        return view;
    }

    public void bind(DefaultMessagePageController controller) {
        this.controller = controller;
        refreshLayout = view.getListRootLayout();
        recyclerView = view.getListView();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setFootVisibility(true);
        recyclerView.setAutoLoading(false);
        adapter = new MessageAdapter(context, this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setState2(3);
        recyclerView.setOnRefreshListener(new PullRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean userAction) {
                MessageListViewImpl.this.controller.load(Refresh.REFRESH);
            }
        });
        recyclerView.setOnClickFootViewListener(new PullRefreshRecyclerView.OnClickFootViewListener() {
            @Override
            public void onFootViewClick() {
                MessageListViewImpl.this.controller.load(Refresh.LOADMORE);
            }
        });
        refreshLayout.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setState2(3);
                MessageListViewImpl.this.controller.load(Refresh.REFRESH);
            }
        });
    }

    public void setLoading(boolean fromButton) {
        if (recyclerView != null) {
            recyclerView.refreshIfIdle(fromButton);
        }
    }

    /**
     * A refresh replaces the rows, a load-more appends them. A failure keeps the rows and the
     * footer as they were.
     */
    public void onMessageData(MessageRespData data) {
        recyclerView.resetHeader(data.isSuccess);
        if (data.isSuccess) {
            if (data.request.refresh == Refresh.REFRESH) {
                adapter.replaceData(data.feedTimeLine);
            } else {
                adapter.appendData(data.feedTimeLine);
            }
            adapter.notifyDataSetChanged();
            recyclerView.setFootViewAddMore(true, data.hasMore, false);
        }
        List<MessageItem> rows = adapter.getDataList();
        // With rows the list shows; else the empty state after a success, the retry state after
        // a failure.
        refreshLayout.setState2(rows != null && rows.size() > 0 ? 0 : data.isSuccess ? 1 : 2);
    }

    @Override
    public void onItemClick(View v, int position) {
        openFeed(position);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        openFeed(position);
    }

    protected void openFeed(int position) {
        MessageItem item = adapter.getItem(position);
        if (!DisplayUtils.isFastClick() && item != null && item.feed_info != null) {
            SimpleDetailIntent.createIntent(context, controller.getType(), item.feed_info).launch();
        }
    }

    /**
     * A video opens the player with its cover and file; pictures and GIFs open the gallery.
     */
    @Override
    public void onReplyClick(View v, int position, ArrayList<String> urls, int initPos, String url,
                             ArrayList<String> gifUrls, List<RawRichMedia> medias) {
        if (DisplayUtils.isFastClick()) {
            return;
        }
        RawRichMedia media = medias.get(initPos);
        Intent intent = new Intent();
        intent.putExtra("start_image_url", url);
        if (RawRichMedia.TYPE_VIDEO.equals(media.type)) {
            intent.putExtra("play_type_key", 1);
            intent.putExtra("play_url_key", media.file);
            intent.setClass(context, VideoPreViewActivity.class);
        } else {
            intent.putStringArrayListExtra("com.velbedex.jinri.view_image", urls);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", urls);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", urls);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", gifUrls);
            intent.putParcelableArrayListExtra("feed_media_list", new ArrayList<RawRichMedia>(medias));
            intent.putExtra("index", initPos);
            intent.putExtra("com.velbedex_detail_chlid", controller.getType());
            intent.setClass(context, ImagePreviewActivity.class);
        }
        context.startActivity(intent);
    }

    static class MessageAdapter extends HeaderFooterRecyclerAdapter<MessageCellHolder, MessageItem> {
        private final Context context;
        private final MessageItemListener listener;

        MessageAdapter(Context context, MessageItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            MessageCommentCell cell = new MessageCommentCell(context);
            cell.inflate2(null, listener, parent);
            return new MessageCellHolder(cell.getView(), cell);
        }

        @Override
        public void bindItemViewHolder(MessageCellHolder holder, int position) {
            holder.cell.bind(getItem(position), position);
        }

        @Override
        public int getViewType(int position) {
            return getItem(position).mCellType;
        }

        @Override
        public void load(ImageLoader2.ImageResult result) {
        }

        @Override
        public void cancel(ImageLoader2.ImageResult result) {
        }

        @Override
        public void loadSized(ImageLoader2.ImageResult result, int width, int height) {
        }

        @Override
        public void onItemVisible(int count, int size) {
        }
    }
}
