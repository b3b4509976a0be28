/*
 * Binds one page of emotion items to a grid, inflating an emoji cell or a delete cell by item type
 * and forwarding taps to a single listener. getItemViewType maps TYPE_EMOJI to view type 0 and
 * anything else to 1, and both onCreateViewHolder and onBindViewHolder branch on that value. The
 * listener is read at tap time, so it can be set after cells are bound; with none set, taps do
 * nothing.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbedex.jinri.R;

import java.util.List;

/**
 * 一页表情的recyclerview adapter
 */
public class EmotionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Read by position on every bind and tap; the adapter never changes it.
     */
    private List<EmotionItem> items;
    //表情点击回调
    private OnEmotionClickListener listenner;
    public EmotionGridAdapter(List<EmotionItem> items){
        this.items=items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // View type 1 gets the delete cell; any other value, which here means 0, gets the emoji
        // cell.
        holder=viewType==1
                ?new DeleteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_emotion_del,parent,false))
                :new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_emotion_emoji,parent,false));


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

            //emoji
        if(getItemViewType(position)== 0){

                // The listener set here replaces the one from an earlier bind of a recycled
                // holder, so each cell keeps exactly one listener.
                holder.itemView.setBackgroundResource(R.drawable.emotion_item_selector);
                ((EmojiViewHolder)holder).emojiText.setText(items.get(position).content);
                ((EmojiViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(listenner != null){
                            // The item is fetched at click time through holder.getAdapterPosition(), not from the
                            // position bound here.
                            listenner.onEmotionClick(items.get(holder.getAdapterPosition()));
                        }
                   }
                });
        }else{
            //delete
            holder.itemView.setBackgroundResource(R.drawable.emotion_item_selector);
            ((DeleteViewHolder)holder).deleteIcon.setImageResource(R.drawable.emotion_del_selector);
            ((DeleteViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listenner != null){
                        listenner.onEmotionClick(items.get(holder.getAdapterPosition()));



                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type==EmotionItem.TYPE_EMOJI?0:1;
    }
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public EmotionGridAdapter setOnEmotionClickListener(final OnEmotionClickListener listener){
        this.listenner=listener;
        return this;
    }

    //表情点击回调接口
    public interface OnEmotionClickListener{
        public void onEmotionClick(EmotionItem item);
    }


    /**
     * Holders look up their child view once at construction, so binding only sets text, icon and
     * listeners.
     */
    private class EmojiViewHolder extends RecyclerView.ViewHolder {

        public EmojiViewHolder(final View view){
            super(view);
            emojiText=(TextView)view.findViewById(R.id.emoji);
        }
        private TextView emojiText;
    }
    private class DeleteViewHolder extends RecyclerView.ViewHolder {
        public DeleteViewHolder(final View view){
            super(view);
            deleteIcon=(ImageView)view.findViewById(R.id.del);
        }
        private ImageView deleteIcon;
        
    }

}
