package com.velbedex.jinri.module.pubarticle;

import android.net.Uri;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.view.SimpleDraweeView;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows a picture stored on the device in a Fresco SimpleDraweeView, decoded at a given size; a
 * null view does nothing.
 */
public class PubArticleImageLoader {
    public static void loadLocalImage(SimpleDraweeView draweeView, String localPath, int width, int height, boolean
            sequentialFlag) {
        if (draweeView != null) {
            // The local path becomes a file: Uri. ResizeOptions asks Fresco to decode near width
            // by height instead of full size, and sequentialFlag turns local thumbnail previews on
            // or off.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(localPath).build())
                    .setLocalThumbnailPreviewsEnabled(sequentialFlag)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            // Passing the view's current controller lets Fresco reuse it instead of building a new
            // one for each load.
            draweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(draweeView.getController())
                    .build());
        }
    }
}
