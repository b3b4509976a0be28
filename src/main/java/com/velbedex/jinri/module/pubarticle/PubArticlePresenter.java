/*
 * Checks a text-and-picture article before publishing and passes it to the shared
 * PubArticlePublisher. validate accepts an article that has text of 1 to 2000 characters or at
 * least one local picture. submit shows a no-network toast and stops when the network is down.
 * destroy does nothing.
 */
package com.velbedex.jinri.module.pubarticle;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.pubarticle.error.ErrorCode;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.utils.CollectionUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

public class PubArticlePresenter implements PubPresenter<TextPicArticle, PublishArticleActivity> {

    private PublishArticleActivity activity;

    public PubArticlePresenter(PublishArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {
    }

    public ErrorCode validate(TextPicArticle article) {
        if (null == article) {
            return ErrorCode.FAILURE;
        }

        boolean hasText = hasValidText(article);
        boolean hasPic = hasPictures(article);
        // Either part alone is enough: empty text with one picture gives SUCCESS, and so does 2000
        // characters of text with no pictures.
        return (hasText || hasPic) ? ErrorCode.SUCCESS : ErrorCode.FAILURE;
    }

    private boolean hasValidText(TextPicArticle article) {
        return isTextLengthValid(article);
    }

    private boolean isTextLengthValid(TextPicArticle article) {
        if (null != article) {
            String text = article.mText;
            // An empty string fails, a length of 2000 passes and a length of 2001 fails.
            return !text.isEmpty() && text.length() <= 2000;
        }
        return false;
    }

    private boolean hasPictures(TextPicArticle article) {
        return !CollectionUtils.isEmpty(article.mPicLocalPaths);
    }

    public void submit(final TextPicArticle article) {
        // The publisher checks the network again with a different message, but this check returns
        // before publish is even called.
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(activity.getString(R.string.string_http_data_nonet));
            return;
        }
        PubArticlePublisher.getInstance().publish(article);
    }


}
