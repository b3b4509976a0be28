/*
 * Nested listener interface declaring loading-lifecycle callbacks (start, progress, cancel,
 * complete, error), item selection and delivery of loaded LocalMediaFolder lists.
 */
package com.velbedex.jinri.module.mediasource.callback;

import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;

import java.util.List;

public interface MediaSourceCallback {
    interface Listener {
        void onStart3();
        boolean isLoading();
        void onProgress(int progress);
        void onCancel();
        void onComplete();
        void onItemSelected(int position);
        void onError3();
        void onDataLoaded(List<LocalMediaFolder> models);
    }
}
