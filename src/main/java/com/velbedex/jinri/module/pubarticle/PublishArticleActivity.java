/*
 * Lets the user compose a text-and-picture article: text typed into an EditText plus up to nine
 * photos held by an attachment fragment, optionally prefilled from a TextPicArticle passed in the
 * intent. Every text change and every photo add or remove re-runs presenter validation on a
 * throwaway article to switch the publish control on or off. Publishing first checks the network.
 * It then builds or updates the draft and validates it twice, through the presenter and through
 * the article's own check, before handing it to the presenter and leaving. Confirming exit deletes
 * the stored draft asynchronously.
 */
package com.velbedex.jinri.module.pubarticle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.error.ErrorCode;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.UrlUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements the photo listener so the attachment fragment can report added and removed photos,
 * each of which re-runs validation.
 */
public class PublishArticleActivity extends BasePublishActivity<PubArticlePresenter> implements PhotoAttachmentFragment.PhotoListener {

    private EditText contentEdit;
    private PhotoAttachmentFragment photoFragment;
    /**
     * The draft being edited: it comes from the intent or is created by buildArticle, then reused
     * so submit and exit act on the same object.
     */
    private TextPicArticle article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentEdit = (EditText) findViewById(R.id.content_edt);
        photoFragment = (PhotoAttachmentFragment) getFragmentManager().findFragmentById(R.id.pic_attach_fg);
        photoFragment.setMaxCount(9);
        bindContentWatcher();
        // Starts disabled. The watcher is bound first, so filling text from the intent
        // re-evaluates through the watcher, and loadArticleFromIntent then sets the final state
        // from the passed article.
        setPublishEnabled(false);
        if (contentView != null) {
            DisplayUtils.setTopMargin(contentView, DisplayUtils.dpToPx(25));
        }
        loadArticleFromIntent();
        StatusBarUtils.adjustViewPadding(findViewById(R.id.parent_view), this, 1);
        // Shows the keyboard 600 ms after creation; observeOn is needed because Observable.timer
        // emits on RxJava's computation scheduler, not the UI thread.
        Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                DisplayUtils.showKeyboard(Application.getInstance(), contentEdit);
            }
        });
    }

    /**
     * Restores an article passed in through the intent, if any.
     */
    protected void loadArticleFromIntent() {
        Intent intent = getIntent();
        // Without this extra, the screen stays empty and publish stays disabled.
        TextPicArticle passItem = intent.getParcelableExtra("key_item");
        if (passItem != null) {
            this.article = passItem;
            fillArticle(passItem);
            setPublishEnabled(isArticleValid(passItem));
        }
    }

    protected void fillArticle(TextPicArticle item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.mText)) {
                contentEdit.setText(item.mText);
                // Puts the cursor after the restored text.
                contentEdit.setSelection(item.mText.length());
            }
            if (photoFragment != null) {
                photoFragment.addPhotos(item.mPicLocalPaths);
            }
            // Passed on whether or not the article carries a location.
            onLocationSelected(item.mLocationItem);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_article_layout;
    }

    @Override
    public PubArticlePresenter getPresenter() {
        return new PubArticlePresenter(this);
    }

    /**
     * Lazily cached presenter: getPresenter builds a new instance on each call, so validate and
     * submit go through this one instead.
     */
    private PubArticlePresenter presenter2;

    public PubArticlePresenter getPresenter2() {
        if (presenter2 == null) {
            presenter2 = getPresenter();
        }
        return presenter2;
    }

    private void bindContentWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed length, so a text of 2000 or more characters always shows the
                // limit toast and disables publish, even if validation would pass. At 1999 the
                // presenter's rule decides.
                if (s == null) {
                    setPublishEnabled(isContentValid());
                } else {
                    String text = s.toString().trim();
                    if (text.length() >= 2000) {
                        TipsToast.getInstance().showText(getString(R.string.article_content_max_length, 2000));
                        setPublishEnabled(false);
                    } else {
                        setPublishEnabled(isContentValid());
                    }
                }
            }
        });
    }

    @Override
    public void onPhotoRemoved(String url) {
        setPublishEnabled(isContentValid());
    }

    @Override
    public void onPhotoAdded(String url) {
        setPublishEnabled(isContentValid());
    }


    @Override
    protected void onPublish() {
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(getString(R.string.network_error));
        } else {
            // buildArticle writes into the article field and returns that same object.
            TextPicArticle article = buildArticle();
            // Two gates: the presenter's ErrorCode, whose own message is shown on failure, then
            // the article's own check with a fixed picture message. Only when both pass is it
            // submitted.
            ErrorCode code = getPresenter2().validate(article);
            if (code != ErrorCode.SUCCESS) {
                TipsToast.getInstance().showText(code.getErrorMsg());
            } else if (!article.checkValid()) {
                TipsToast.getInstance().showText(getString(R.string.article_pics_invalid));
            } else {
                getPresenter2().submit(article);
                exitPreview();
            }
        }
    }

    private TextPicArticle buildArticle() {
        String content = contentEdit.getText().toString();
        // Content is trimmed here, while isContentValid validates the untrimmed text.
        content = UrlUtils.trimSafe(content);
        List<String> pics = photoFragment.getPhotos();
        if (article != null) {
            article.mText = content;
            article.mPicLocalPaths = pics;
        } else {
            // Created only when no draft came in, so a restored draft keeps its identity and other
            // fields.
            article = new TextPicArticle(content, pics);
        }
        article.checkPathsAndUrlsDiff();
        article.mPubTime = System.currentTimeMillis();
        article.mLetMoveOn = false;
        article.mLocationItem = location;
        return article;
    }

    private boolean isContentValid() {
        String content = contentEdit.getText().toString();
        List<String> pics = photoFragment.getPhotos();
        // A fresh article keeps validation from touching the draft in the field.
        TextPicArticle temp = new TextPicArticle(content, pics);
        return getPresenter2().validate(temp) == ErrorCode.SUCCESS;
    }

    private boolean isArticleValid(TextPicArticle article) {
        if (article != null) {
            return getPresenter2().validate(article) == ErrorCode.SUCCESS;
        }
        return false;
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Asks for confirmation when there is any text or when hasAtMostOnePhoto is false.
        return !TextUtils.isEmpty(contentEdit.getText()) || !photoFragment.hasAtMostOnePhoto();
    }

    @Override
    protected void onExitConfirmed() {
        super.onExitConfirmed();
        // Nothing to delete when no draft was passed in or built.
        if (article != null) {
            PubArticleDbManager.getInstance().removeItemAsync(article);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
