/*
 * Connects upload status events to the publish screen and starts a video publish. The constructor
 * subscribes to SizeParams events on the RxBus and handles them on the main thread. It reads width
 * as an event kind and height as a percent: kind 0 resets progress to 0, kind 1 reports the
 * percent, and kind 2 ends the upload, reporting success only when the percent is exactly 100.
 * submit checks the network and hands the article to VideoArticlePublisher. destroy unsubscribes,
 * which stops further events from reaching the activity.
 */
package com.velbedex.jinri.module.pubarticle;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.pubarticle.event.SizeParams;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;
import com.velbedex.jinri.utils.tips.TipsToast;

public class PublishVideoPresenter implements PubPresenter<VideoArticle, PublishVideoActivity> {
	private PublishVideoActivity activity;
	private rx.Subscription subscription;
	
	public PublishVideoPresenter(PublishVideoActivity activity) {
		this.activity = activity;

		subscription = RxBus.getInstance().toObservable(SizeParams.class)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1<SizeParams>() {
				@Override
				public void call(SizeParams evt) {
					handleEvent(evt);
				}

				public void handleEvent(SizeParams evt) {
					final int progress = evt.height;
					switch (evt.width) {
						case 0:
							PublishVideoPresenter.this.activity.onUploadProgress(0);
							break;
						case 1:
							PublishVideoPresenter.this.activity.onUploadProgress(progress);
							break;
						case 2:
							PublishVideoPresenter.this.activity.onUploadComplete();
							if(progress==100){
								PublishVideoPresenter.this.activity.onPublishSuccess();
							}else{
								PublishVideoPresenter.this.activity.onPublishFailed();
							}
							break;
						default:
							break;
					}
				}
			});
	}


	public void submit(final VideoArticle item) {
		if (!NetStatusReceiver.isNetworkAvailable()) {
			TipsToast.getInstance().showText(activity.getString(R.string.string_http_data_nonet));
			return;
		}

		// The cached entry is removed by key before publishing starts, so it is gone even if the
		// publish later fails.
		PubArticleCache.getInstance().remove(item.getKey());

		VideoArticlePublisher.getInstance().publish(item);
	}

	@Override
	public void destroy() {
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}

	}


}
