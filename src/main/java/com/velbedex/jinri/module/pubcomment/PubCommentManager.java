/*
 * Publishes user comments and replies: a singleton manager hands each publish object to its
 * CommentSender, which records it as a pending request keyed by its send request id, shows a local
 * copy at once, and then in the background uploads an attached photo (if any) before posting the
 * comment as a multipart request. HTTP callbacks find the pending request through the id carried
 * as the request extra, re-key the sent CommentItem from the send request id to the server's reply
 * id, clear the matching draft and tell weakly held SendListeners. If the account has expired,
 * sending waits for a login event and then starts over. Static helpers store, read and clear
 * drafts by item and reply id.
 */
package com.velbedex.jinri.module.pubcomment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.comment.model.CommentEvent;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.simple.comment.data.PubCommentResult;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentContent;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.module.pojo.Draft;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.pojo.LocationItem;
import com.velbedex.jinri.module.pojo.PublishHelperObject;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.request.PublishTextRequest;
import com.velbedex.jinri.module.upload.PicUploader;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.DraftStore;
import com.velbedex.jinri.prefs.UploadImagePrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.WeakReferenceArrayList;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class PubCommentManager {
	
	/**
	 * Created when the class loads, so Application.getInstance() must already return the
	 * application then, because the constructor reads its main looper.
	 */
	private static final PubCommentManager instance = new PubCommentManager();

    public static PubCommentManager getInstance() {
        return instance;
    }
    
    /**
     * Lets postLocalComment run the toast and listener callbacks on the main thread whatever
     * thread send was called on.
     */
    private Handler mainHandler ;
    /**
     * Holds only the local comment array from the most recent send; it is replaced by each
     * postLocalComment and set to null after a successful publish.
     */
    protected Comment[] pendingComments;
    
    public CommentSender sender;
    
	public PubCommentManager() {
	    mainHandler = new Handler(Application.getInstance().getMainLooper());
		sender = new CommentSender();
		resetSender();
	}
	
	/**
	 * The new sender starts with empty pending and sent maps; requests already in flight keep
	 * reporting to the old sender, because each request was given that sender as its callback.
	 */
	protected void resetSender() {
		sender = new CommentSender();
	}

	
	public void addListener(SendListener listener) {
	    ListenerRegistry.getInstance().addListener(listener);
	}
	
	public void removeListener(SendListener listener) {
	    ListenerRegistry.getInstance().removeListener(listener);
	}
	
	private CommentSender getSender() {
		return sender;
	}
	
	
	/**
	 * The showLoginPanel value is stored only when the sender created or already had a pending
	 * request for this id.
	 */
	public void sendComment(PublishHelperObject pubObj, Context context, boolean showLoginPanel) {
		getSender().sendWithFlag(pubObj, context, showLoginPanel);
	}
	
	// Type 1 drafts are keyed by item id, type 2 by item id plus reply id, anything else shares the "suggest" key.
	public static String getDraft(int type, String itemId, String replyId) {
		return type == 1 ? DraftStore.getDraftText(itemId, "sp_draft")
				: type == 2 ? DraftStore.getDraftText(itemId + replyId, "sp_draft")
				: DraftStore.getDraftText("suggest", "sp_draft");
	}
	
	/**
	 * Other types do nothing, so the shared "suggest" text written by saveDraft is never removed
	 * here.
	 */
	public static void clearDraft(int type, String itemId, String replyId) {
		if (type == 1) {
			DraftStore.remove(itemId, "sp_draft");
		} else if (type == 2) {
			DraftStore.remove(itemId + replyId, "sp_draft");
		}
	}
	
	public static void saveDraft(String sendRequestId, int type, String itemId, String replyId, String text, boolean withPhoto, String photoPath) {
		// When both text and photo path are empty nothing is written and any earlier draft stays
		// as it was.
		if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(photoPath)) {
			Draft draft = new Draft();
			// The photo path is kept only when withPhoto is true; otherwise an empty path is
			// stored even if one was given.
			if (withPhoto) {
				draft.setPhotoPath(photoPath);
			} else {
				draft.setPhotoPath("");
			}
			draft.setSendRequestID(sendRequestId);
			draft.setText(text);
			if (type == 1) {
				draft.setId(itemId);
				DraftStore.saveDraft(draft, "sp_draft");
			} else if (type == 2) {
				// The key is a plain concatenation, e.g. item "123" and reply "45" give "12345".
				draft.setId(itemId + replyId);
				DraftStore.saveDraft(draft, "sp_draft");
			} else {
				// Other types keep only the text under the shared key; the photo path and send
				// request id are dropped.
				DraftStore.saveText("suggest", text, "sp_draft");
			}
		}
	}
	
	
	/**
	 * onSuccess compares a request's payload with these values to pick its branch; the two publish
	 * values take the same branch.
	 */
	public enum HttpTag {
		PUBLISH_TRANS_COMMENT_MULTI,
        PUBLISH_QQNEWS_MULTI,
		UPLOAD_PHOTO
	}
	
	/**
	 * shouldNotify is asked first with an article id; onCommentsLoaded receives the local comments
	 * right after a send, and onCommentSent maps the temporary id (the send request id) to the
	 * server's id.
	 */
	public interface SendListener {
	    public boolean shouldNotify(String articleId);
	    public void onCommentSent(String tempCommentId, String commentId);
	    public void onCommentsLoaded(Comment[] comments, boolean isSent);
	}
	
	public static class ListenerRegistry {
		
		private static ListenerRegistry instance = null;
		
		/**
		 * Lazily creates one registry that every manager and sender share; synchronized so
		 * concurrent first calls still create only one.
		 */
		public static synchronized ListenerRegistry getInstance() {
			
			if (instance == null) {
				instance=new ListenerRegistry();
			}
			return instance;
			
		}
		
        /**
         * Listeners are held weakly, so registering does not keep a listener alive once nothing
         * else refers to it.
         */
        protected WeakReferenceArrayList<SendListener> listeners;
        
        public ListenerRegistry() {
            listeners = new WeakReferenceArrayList<SendListener>();
        }
        
        public void addListener(SendListener listener) {
            if (listener != null) {
                listeners.add(new WeakReference<SendListener>(listener));
            }
        }
        
        public void removeListener(SendListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
        
        public void notifyCommentsLoaded(Comment[] comments, boolean isSent) {
            if (comments != null) {
                // buildComments puts the new comment last, so the id checked is the publish
                // object's comment id; an empty array passes null, and a null array notifies no
                // one.
                String articleId = comments.length > 0 ? comments[comments.length - 1].getCommentID() : null;
                if (listeners != null) {
                    for (WeakReference<SendListener> listener : listeners) {
                        SendListener l = listener.get();
                        // References whose listener has been collected are skipped.
                        if (l != null && l.shouldNotify(articleId)) {
                            l.onCommentsLoaded(comments, isSent);
                        }
                    }
                }
            }
        }
        
        public void notifyCommentSent(String articleId, String tempCommentId, String commentId) {
            if (listeners != null) {
                for (WeakReference<SendListener> listener : listeners) {
                    SendListener l = listener.get();
                    if (l != null && l.shouldNotify(articleId)) {
                        l.onCommentSent(tempCommentId, commentId);
                    }
                }
            }
        }
	}
	
	
	
	/**
	 * One per send in progress, stored under its send request id. The context is weak so a pending
	 * send does not keep it from being collected; flag carries the showLoginPanel value from
	 * sendWithFlag.
	 */
	public static class PendingRequest {
		public PublishHelperObject publishObject;
		public WeakReference<Context> contextRef;
		public Properties properties;
		public boolean flag;
	}

	/**
	 * Acts as the callback for every request it starts, both photo uploads and publishes. Both
	 * maps are keyed by send request id while a send is in progress; after a successful publish
	 * the sent item moves to the server's reply id.
	 */
	public class CommentSender implements RequestCallback {
		
		/**
		 * Created on first send. An entry that is present makes send ignore that request id; it is
		 * removed on a publish response or a failed upload.
		 */
		private Map<String, PendingRequest> pendingRequests;
		/**
		 * Written from the background send task and from HTTP callbacks, and read by callers
		 * through getSentItem.
		 */
		private Map<String, CommentItem> sentItems = Collections.synchronizedMap(new HashMap<String, CommentItem>());
		
		/**
		 * rid is the send request id while the publish is in progress, or the server reply id once
		 * it has succeeded.
		 */
		public CommentItem getSentItem(String rid) {
			return sentItems.get(rid);
		}
		
		public void sendWithFlag(PublishHelperObject pubObj, Context context, boolean showLoginPanel) {
			send(pubObj, context);
			
			// Runs after send, so it changes only an entry that send created or found; on an
			// expired account send creates none and the flag is not kept.
			if (pendingRequests != null && !StringUtils.isEmpty(pubObj.getSendRequestID())) {
				
				PendingRequest pr = pendingRequests.get(pubObj.getSendRequestID());
				if (pr != null) {
					pr.flag = showLoginPanel;
				}
			}
		}
		
        
		public void send(final PublishHelperObject pubObj, Context context) {
			// A null object, null context or empty send request id is ignored without any notice.
			if (pubObj == null || context == null || StringUtils.isEmpty(pubObj.getSendRequestID())) {
			} else {
				if (pendingRequests == null) {
					pendingRequests = new HashMap<String, PendingRequest>();
				}
				
				// A request id that is already pending is not sent a second time.
				if (!pendingRequests.containsKey(pubObj.getSendRequestID())) {
					// Drops a sent item left from an earlier attempt with the same id.
					sentItems.remove(pubObj.getSendRequestID());
				
					// With an expired account nothing is recorded yet; the send restarts after a
					// login event.
					if (MainAccountStore.isAccountExpired())
					{
						loginThenSend(pubObj, context);
					}
					else
					{
						PendingRequest pr = new PendingRequest();
						pr.contextRef = new WeakReference<Context>(context);
						pr.publishObject = pubObj;
						pendingRequests.put(pubObj.getSendRequestID(), pr);
					
						// The request is saved to a file named by its id under REQS_DIR before the
						// branch is chosen.
						ThreadHelper.executeTask(new TimedRunnable("CommentManager_send1") {
							   @Override
							   public void run() {
								   FileUtils.saveRequest(pubObj, StoragePaths.REQS_DIR + pubObj.getSendRequestID());
								   if (pubObj.isHadAttachedAudio())
								   {	
									   // The audio path is looked up in UploadImagePrefs; with no
									   // stored value nothing is posted and the pending entry
									   // remains.
									   String biz_id = UploadImagePrefs.getUploadImagePath(pubObj.getAttachedLocalAudioPath());
									   if (biz_id != null && biz_id.length() > 0 ) {
										   dispatchSend(pubObj);
									   }
									   
								   }
								   else if (pubObj.isHadAttachedPhoto())
								   {
									   // The photo is uploaded first; onSuccess handles the
									   // UPLOAD_PHOTO response and then calls dispatchSend with
									   // the upload result attached.
									   buildArticleRequest(pubObj);
								   }else {
									   dispatchSend(pubObj);
								   }
							   }
						   },1);	
						
						// Runs on the caller's thread without waiting for the background task or
						// the server, so the comment appears locally at once.
						postLocalComment(pubObj);
					}
				}
			}
		}
		
		
		
		private void buildArticleRequest(final PublishHelperObject object){
			final String photoPath = object.getAttachedLocalPhotoPath();
			ThreadHelper.executeTask(new TimedRunnable("CommentManager_sendImage") {
				   @Override
				   public void run() {
					   File photoFile = new File(photoPath);
					   if (photoFile.exists())
					   {
						   // The send request id rides as the extra so the callbacks can find the
						   // pending request.
						   ObjectHttpRequest request = PicUploader.uploadPic(photoPath, "file", "pic");
						   request.setExtra(object.getSendRequestID());
						   ThreadHelper.sendRequest(request, CommentSender.this);
					   }
					   else
					   {
						   // A missing file shows an error toast and sends nothing; the pending
						   // entry stays.
						   TipsToast.getInstance().showError("评论图片丢失");
					   }
				   }
			   },1);
		}
		
		private void postLocalComment(PublishHelperObject pubObj) {
			if (pubObj != null) {
				final Comment[] comments = buildComments(pubObj);
				
				if (comments != null && comments.length != 0) {
				    // pendingComments is one field shared by all sends; onSuccess picks the draft to
				    // clear from the publish object.
				    pendingComments = comments;
					// postCommentEvent acts only on a two-element array, that is, a reply with a
					// root comment.
					postCommentEvent(comments);
				if (comments.length > 0)
				{
					// The first element is the root comment for a reply, or the new comment itself
					// otherwise.
					comments[0].replyCommentItem  = pubObj.mCommentItem;
				}
					
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
                            TipsToast.getInstance().showSuccess("已评论");
							notifyListeners(comments);
						}
					});
				}
			}
		}
		
		
		protected void notifyListeners(final Comment[] comments) {
            ListenerRegistry.getInstance().notifyCommentsLoaded(comments, true);
		}
		
        /**
         * Unpacks the publish object for buildAndSend, which uses only the send request id,
         * comment id, reply_id and the object itself.
         */
        private void dispatchSend(PublishHelperObject pubObj) {
        	if (pubObj != null) {
        		buildAndSend(pubObj.getSendRequestID(), pubObj.getWhich(), pubObj.getmWeiboHiddenTextNum(), pubObj.ismFromWeibo(),
        				pubObj.isForbid(), pubObj.isHadAttachedPhoto(), pubObj.isHadAttachedAudio(), pubObj.getUpVid(),
        				pubObj.isIf_share_to_tx_weibo(), pubObj.getaType(), pubObj.getChannelId(),
        				pubObj.getShareType(), pubObj.getLastInput(), pubObj.getCommentQQweiboStr(),
        				pubObj.getContentQqweibo(), pubObj.getCommentId(), pubObj.getImgUrl(), pubObj.getVid(),
        				pubObj.getGraphicLiveID(), pubObj.getGraphicLiveChlid(), pubObj.getSpecialID(),
        				pubObj.getAttr(), pubObj.getAttachedLocalPhotoPath(), pubObj.getAttachedLocalAudioPath(),
        				pubObj.getReplyContent(), pubObj.getTranQQweiboStr(), pubObj.getItemIdForDraft(),
        				pubObj.getReplyIdForDraft(), pubObj.getmLocationItem(), pubObj.getComment(), pubObj.getmItem(),
        				pubObj.reply_id, pubObj);
        	}
        }		
		
		
		/**
		 * cid is the send request id passed by buildAndSend and keys sentItems; the cid header
		 * comes from article.cid instead.
		 */
		public MultipartHttpRequest buildTextPicRequest (String cid, String rid, final TextPicArticle article, String parentid) { 
	        MultipartHttpRequest request = new MultipartHttpRequest();
	        request.setGzip(true);
	        request.setNeedAuth(true);
	        request.addUrlParam("from", "app");
	        request.setSort("POST");
	        request.setTag( HttpTag.PUBLISH_QQNEWS_MULTI);
	        request.setEnabled(false);
	        // The parsed PubCommentResult is what onSuccess casts the publish response to.
	        request.setListener(new Parser() {
	            @Override
	            public Object parse(String jsonString) throws Exception {
	                return JSON.parseObject(jsonString, PubCommentResult.class);
	            }
	        });

			// A non-empty rid selects the reply-of-reply endpoint, otherwise the reply-of-comment
			// endpoint.
			if(!TextUtils.isEmpty(rid)){
				request.setUrl("https://www.service.example/biz_nyg/nyg/comment/publishReplyOfReply");
			}else{
				request.setUrl("https://www.service.example/biz_nyg/nyg/comment/publishReplyOfComment");
			}
			RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
			String uid;
			// Without a logged-in user id a fixed uid is sent.
			if(userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
				uid = userInfo.userId;
			}else{
				uid = "100000039";
			}
			
			HashMap<String, String> headers = new HashMap<String, String>();
			CommentContent content = new CommentContent();
			content.text = article.mText;
			content.pub_time = PublishTextRequest.currentTime();
			List<RawRichMedia> media = new ArrayList<RawRichMedia>();
			// Each uploaded picture is copied into the top-level fields and into org_data, which
			// also gets the gif, source and domain fields; media order follows HashMap iteration,
			// not upload order.
			for (UploadPicUrl picUrl : article.mPicUrlMap.values()) {
				RawRichMedia rawRichMedia = new RawRichMedia();
				rawRichMedia.org_data = new RawRichMedia();
				rawRichMedia.file = picUrl.file;
				rawRichMedia.width = picUrl.width;
				rawRichMedia.height = picUrl.height;
				rawRichMedia.time = picUrl.time;
				rawRichMedia.type = picUrl.type;
				rawRichMedia.org_data.type=picUrl.type;
				rawRichMedia.org_data.file=picUrl.file;
				rawRichMedia.org_data.width=picUrl.width;
				rawRichMedia.org_data.height=picUrl.height;
				rawRichMedia.org_data.time=picUrl.time;
				rawRichMedia.org_data.isGif=picUrl.isGif;
				rawRichMedia.org_data.gifHeadImg=picUrl.gifHeadImg;
				rawRichMedia.org_data.from = picUrl.from;
				rawRichMedia.org_data.domain = picUrl.domain;
				media.add(rawRichMedia);
			}
			content.content = media;
			// The content is sent as JSON inside the merged headers, along with uid, cid and rid
			// when present.
			headers.put("content", JSON.toJSONString(content));
			
			headers.put("uid", uid);
			headers.put("cid", article.cid);
			if(!TextUtils.isEmpty(rid)){
				headers.put("rid", rid);
			}
			request.mergeGlobalHeaders(headers);


			// A local copy of the comment with a clone of the current user's info, kept so
			// onSuccess can re-key it under the server's reply id.
			CommentItem commentItem = new CommentItem();
			commentItem.user_info = RawUserInfo.clone(UserCenterManager.getInstance().getRawUserInfo());
			commentItem.content = content;
			commentItem.parentid = parentid;
			
			sentItems.put(cid, commentItem);
	        return request;
		}
		

		
		/**
		 * Builds the text-and-picture article from the publish object and sends it with this
		 * sender as callback.
		 */
		protected void buildAndSend(String sendRequestId, int which, int weiboHiddenTextNum, boolean fromWeibo, boolean forbid, boolean isHadAttachedPhoto, boolean isHadAttachedAudio, String upVid,
				boolean share_qqweibo, String aType, String mchannelId, String mshareType, String lastInputTemp, String commentQQweiboStr, String contentQqweibo,
                String commentId, String imgUrl, String vid, String graphicliveid, String graphicchlid, final String specialId, String attr,
                String attachedLocalPhotoPath, String attachedLocalAudioPath, String replyContent, String tranQQweiboStr, String mItemId, String replyIdForDraft, LocationItem locationItem, Comment comment, Item item, String reply_id, PublishHelperObject pubObj) {

			TextPicArticle article = new TextPicArticle();
			article.mText = pubObj.lastInput;
			article.cid = commentId;
			
			UploadPicResult picResult = pubObj.mUploadPicResult;
			HashMap<String, UploadPicUrl> picMap = new HashMap<String, UploadPicUrl>();
			// Pictures are included only when the upload result reports success and has at least
			// one URL.
			if (picResult != null && picResult.isSuccess() && picResult.urls != null && picResult.urls.length > 0) {
				UploadPicUrl[] urls = picResult.urls;
				for (int i = 0; i < urls.length; i++) {
					// Keys are current milliseconds plus "_" and the index, so pictures stored
					// within the same millisecond still get distinct keys.
					String key = String.valueOf(System.currentTimeMillis()) + "_" + i;
					picMap.put(key, urls[i]);
				}
			}
			article.mPicUrlMap = picMap;
			// The send request id is passed as cid, so the sent item and the extra share one key.
			ObjectHttpRequest objectRequest = buildTextPicRequest(sendRequestId, reply_id, article, pubObj.parentid);
			objectRequest.setExtra(sendRequestId);
			ThreadHelper.sendRequest(objectRequest, this);
		}
		
		
		
		/**
		 * Subscribes before launching the login screen so a quick login result is not missed.
		 */
		private void loginThenSend(final PublishHelperObject pubObj, final Context context)
		{
			waitForLogin(pubObj, context);
			LoginActivity.launch(context, true);
		}

		

        
		public void waitForLogin(final PublishHelperObject pubObj, final Context context) {
            // A one-element array lets the listener unsubscribe itself once the subscription has
            // been assigned.
            final Subscription[] subscription = new Subscription[1];
            subscription[0] = RxBus.getInstance().toObservable(LoginResultEvent.class).filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object event) {
                        return isAcceptedEvent((LoginResultEvent) event);
                    }
                    
                    public Boolean isAcceptedEvent(LoginResultEvent event) {
                        // Only results with codes 1, 5 or 2 reach the handler.
                        return event.code == 1 || event.code == 5 || event.code == 2;
                    }
            }).subscribe(new Action1<Object>() {
                    @Override 
                    public void call(Object event) {
                        handleLoginEvent((LoginResultEvent) event);
                    }
                    public void handleLoginEvent(LoginResultEvent event) {
                        switch (event.eventType) {
						// eventType 1 ends the subscription and calls send again, which checks
						// expiry once more; any other event type keeps waiting.
						case 1:
							if (subscription[0] != null) {
								subscription[0].unsubscribe();
							}
							send(pubObj, context);
							break;
						default:
							break;
						}
                    }
            });
        }

        @Override
		public void onError2(ObjectHttpRequest req, HttpCode httpCode, String msg) {
			String reqId = (String)req.getExtra();
			if (!StringUtils.isEmpty(reqId) && pendingRequests != null && pendingRequests.containsKey(reqId)) {
				PendingRequest pr = pendingRequests.get(reqId);
				PublishHelperObject publishObject = pr.publishObject;
				Properties properties = pr.properties;
				showSendError(msg, (HttpTag)req.getPayload(), httpCode, publishObject);
			    sentItems.remove(publishObject.getSendRequestID());
			}
		}
		
		@Override
		public void onStart2(ObjectHttpRequest req) {
			String reqId = (String)req.getExtra();
			if (!StringUtils.isEmpty(reqId) && pendingRequests != null && pendingRequests.containsKey(reqId)) {
				PendingRequest pr = pendingRequests.get(reqId);
				Properties properties = pr.properties;
			}
		}
		
		protected void notifyCommentSent(final String commentId, PublishHelperObject pubObj) {
			if (commentId != null && commentId.length() != 0 && pubObj != null) {
            	String tempCommentId = pubObj.getSendRequestID();

            	// For question-and-answer comments listeners are matched on the answer detail id;
            	// otherwise on the publish object's comment id.
            	if (pubObj.getComment() != null && StringUtils.nullToEmpty(pubObj.getComment().root_cattr).equals("qa"))
            	{
            		ListenerRegistry.getInstance().notifyCommentSent(pubObj.getAnswerDetailId(), tempCommentId, commentId);
            	}
            	else
            		ListenerRegistry.getInstance().notifyCommentSent(pubObj.getCommentId(), tempCommentId, commentId);
            	
			}
		}
		
		
		/**
		 * The generic failure toast appears only when the tag, a non-empty message and the publish
		 * object are all present.
		 */
		private void showSendError(String msg, HttpTag tag, HttpCode code, PublishHelperObject pubObj)
		{
			if (tag != null && msg != null && msg.length() != 0 && pubObj != null) {
                TipsToast.getInstance().showText("发送失败，请稍后重试");
			}
		}
		
		/**
		 * Hook that does nothing here; it runs before the reply and request ids are set, so those
		 * two values always win over anything it sets.
		 */
		protected void onPrepareComment(Comment comment, PublishHelperObject pubObj) {
		}
		
		private void postCommentEvent(Comment[] comments)
		{
			if (comments != null && comments.length > 1)
			{
				Comment comment = comments[0];
			    CommentEvent evt = new CommentEvent(PubCommentManager.class);
				evt.content = comment.getCommentID();
				evt.author = comment.getReplyId();
				// The count is one more than the root's parsed reply count, so "4" becomes 5.
				evt.count = StringUtils.parseIntOrZero(comment.getReply_num()) + 1;
				RxBus.getInstance().post(evt);
			}
		}
		
		// Builds the local comment list: the replied-to comment (if any) first, then the new comment.
		protected Comment[] buildComments(PublishHelperObject pubObj) {
			Comment comment = null;
			Comment rootComment = null;
			Comment[] comments = null;
			if (pubObj != null) {
                if (pubObj.getWhich() == 1) {
                    if (pubObj.getLastInput().length() > 0 || pubObj.isHadAttachedPhoto()) {
                        if (pubObj.getCommentId() != null && !pubObj.getCommentId().equals("-1")) {
                        }
                    }
                } else if (pubObj.getWhich() == 2) {
                    // Only the second kind with text or audio has a root comment; every other case
                    // builds a lone top-level comment.
                    if (pubObj.getLastInput().length() > 0 || pubObj.isHadAttachedAudio()) {
                        rootComment = pubObj.getComment();
                    }
                }
			
				// The new local comment takes type 5 and the publish object's comment id when that
				// id is non-empty.
				comment = new Comment();
				comment.setCommentType(5);
				if (pubObj.getCommentId() != null && pubObj.getCommentId().length() > 0) {
					comment.setCommentID(pubObj.getCommentId());
				}

				if (rootComment != null) {
					// Prefers the root's base reply id and falls back to the root's own reply id,
					// so a reply to a reply keeps pointing at the first comment in its thread.
					if (!StringUtils.isEmpty(rootComment.getBaseReplyId()))
						comment.setBaseReplyId(rootComment.getBaseReplyId());
					else
					    comment.setBaseReplyId(rootComment.getReplyId());
					
					// A question-and-answer root passes its marker and root id on, and the root id
					// is also used as the answer detail comment id.
					if (StringUtils.nullToEmpty(rootComment.root_cattr).equals("qa"))
					{
						comment.root_cattr = "qa";
						comment.rootid = StringUtils.nullToEmpty(rootComment.rootid);
						comment.setAnswerDetailCommentId(comment.rootid);
					}
					
					comment.setOuterReplyId(rootComment.getReplyId());
				}
				
				onPrepareComment(comment, pubObj);
				
				// The send request id doubles as reply id and request id, which lets listeners
				// match the local comment when onCommentSent later reports the server id.
				comment.setReplyId(pubObj.getSendRequestID());
				comment.setRequestId(pubObj.getSendRequestID());
				if (rootComment != null) {
					comments = new Comment[2];
					comments[0] = rootComment;
					comments[1] = comment;
				} else {
					comments = new Comment[1];
					comments[0] = comment;
				}
			}
			
			return comments;
		}

		@Override
		public void onSuccess(ObjectHttpRequest req, Object response) {
			String reqId = (String)req.getExtra();
			String commentId = null;
			if (!StringUtils.isEmpty(reqId) && pendingRequests != null && pendingRequests.containsKey(reqId)) {
				PendingRequest pr = pendingRequests.get(reqId);
				PublishHelperObject publishObject = pr.publishObject;
				boolean isSuccess = true;
				boolean shouldFilter = false;
				// An upload response either starts the publish with the uploaded URLs or ends the
				// send.
				if(HttpTag.UPLOAD_PHOTO.equals(req.getPayload())){
					UploadPicResult result = (UploadPicResult)response;
					// Success needs ret "0" and at least one URL.
					if(result != null && "0".equals(result.ret) && result.getUrls().length > 0){
						publishObject.mUploadPicResult = result;
						if (publishObject != null) {
							dispatchSend(publishObject);
						}
					}else{
						isSuccess = false;
					}
					if(!isSuccess){
						// A failed upload removes both entries, so the same request id can be sent
						// again.
						pendingRequests.remove(reqId);
					    sentItems.remove(publishObject.getSendRequestID());
					}
					
				}else if (req.getPayload().equals(HttpTag.PUBLISH_QQNEWS_MULTI) || req.getPayload().equals(HttpTag.PUBLISH_TRANS_COMMENT_MULTI)) {
					// A publish response ends the pending request whatever its outcome.
					pendingRequests.remove(reqId);
					// The item stored by buildTextPicRequest under the send request id.
					CommentItem sentItem = sentItems.remove(reqId); 
					PubCommentResult commentBeanSend = (PubCommentResult)response;
					
					isSuccess = commentBeanSend.isSuccess();
					
					if (isSuccess) { 
						if (commentBeanSend.isSuccess()) {
							// The server's reply id becomes the comment id used for listeners and
							// the new sentItems key.
							commentId = commentBeanSend.rid; 
							
							// No root comment (chosen as in buildComments) means a top-level comment, draft
							// type 1; otherwise a reply, draft type 2 keyed by the root's reply id.
							Comment rootComment = publishObject.getWhich() == 2 && (publishObject.getLastInput().length() > 0 || publishObject.isHadAttachedAudio()) ? publishObject.getComment() : null;
							if (rootComment == null) {
								clearDraft(1, publishObject.getItemIdForDraft(), "");
							} else {
								clearDraft(2, publishObject.getItemIdForDraft(), rootComment.getReplyId());
							}
					
							pendingComments = null;
						} else {
								pendingComments = null;
								shouldFilter = true;
						}
						
					}
					
					if (isSuccess && !shouldFilter) {
						if (!TextUtils.isEmpty(publishObject.reply_id))
						{
							sentItem.replyTo = publishObject.reply_id;
						}
						// Re-keys the local item under the server reply id after optionally
						// recording which reply it answers.
						sentItems.put(commentId, sentItem);
						notifyCommentSent(commentId, publishObject);
					}
				}
			} 
		}
		
	}
}
