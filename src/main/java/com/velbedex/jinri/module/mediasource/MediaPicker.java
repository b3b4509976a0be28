/*
 * Entry point for opening the media source screen. with() takes the one shared Builder, resets it
 * to defaults (type 0, max 9, camera on, empty from, no preselection) and keeps the context
 * weakly. Setters chain, and start() launches MediaSourceIntent. Because every caller shares one
 * Builder, a new with() discards earlier settings, and LocalMediaLoader reads selectedMedia from
 * that same Builder.
 */
package com.velbedex.jinri.module.mediasource;

import android.content.Context;

import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.navigation.MediaSourceIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPicker {

    /**
     * 0 and 1 are the same codes LocalMediaLoader takes as its type.
     */
    public static int MODE_IMAGE = 0;
    public static int MODE_VIDEO = 1;
    public static String FROM_ARTICLE_EDIT="from_atricle_edit";
    public static String FROM_TAB = "from_tab";

    public static Builder with(Context context){
        Builder builder = Builder.obtain();
        builder.setContext(context);
        return builder;
    }

    public static class Builder {

        public WeakReference<Context> contextRef;
        public int mediaType;
        public int maxCount;
        public ArrayList<LocalMedia> selectedMedia;
        public boolean showCamera;
        public String from;
        public boolean inited = false;

        public static Builder getInstance() {
            return SingletonHolder.instance;
        }

        /**
         * Always the same instance, wiped by reset() before it is returned.
         */
        public static Builder obtain() {
            Builder builder = getInstance();
            builder.reset();
            return builder;
        }

        public void reset() {
            contextRef = null;
            showCamera = true;
            mediaType = 0;
            maxCount = 9;
            from = "";
            selectedMedia=null;
        }


        /**
         * Held weakly so the builder does not keep the context alive.
         */
        private Builder setContext(Context context) {
            contextRef = new WeakReference<>(context);
            return this;
        }


        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setSelectedMedia(ArrayList<LocalMedia> selectedMedia){
            this.selectedMedia = selectedMedia;
            return this;
        }

        /**
         * Skips the launch when no context was set or it has been collected.
         */
        public void start() {
            if (contextRef != null && contextRef.get() != null) {
                MediaSourceIntent.newIntent(contextRef.get(),from, mediaType,selectedMedia).launch();
            }
        }


        private static final class SingletonHolder {
            private static final Builder instance = new Builder();
        }

    }

}
