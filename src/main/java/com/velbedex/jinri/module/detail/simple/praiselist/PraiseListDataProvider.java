/*
 * Loads pages of praising users for one feed and delivers them as CommentRespData to a
 * CommentResultCallback. loadWithQuery only stores the callback; loadWithParams then builds a GET
 * request carrying the feed id and a last-user cursor, parses the JSON with parseResponse, and
 * routes the outcome to handleSuccess or handleError. Each successful page moves the cursor to its
 * last user, so repeated loadWithParams calls walk forward page by page. Results are dropped if no
 * callback was stored first.
 */
package com.velbedex.jinri.module.detail.simple.praiselist;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataListener;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentRequest;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentResultCallback;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.module.detail.simple.comment.model.RawCommentData;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseListDataProvider implements CommentDataListener {

	private static final String TAG = "PraiseListDataProvider";

	protected SimplePageRequest request;
	/**
	 * Paging cursor: null until a page arrives, then the userId of that page's last user, sent as
	 * last_uid.
	 */
	protected String lastUid;
	protected String feedId;
	protected CommentResultCallback listener;

	public PraiseListDataProvider(SimplePageRequest request) {
		this.request = request;
		this.feedId = this.request.item.feedId;
	}

	/**
	 * Does nothing here; paging is driven only by loadWithParams.
	 */
	@Override
	public void refresh() {}

	@Override
	public void loadWithQuery(CommentResultCallback callback) {
		this.listener = callback;
	}

	protected void updateLastUid(List<CommentItem> list) {
		if (list != null && list.size() > 0) {
			// Reads user_info of the last entry, which parseComment fills for every item.
			this.lastUid = list.get(list.size() - 1).user_info.userId;
		}
	}

	private void handleSuccess(CommentRequest request, RawCommentData rsp) {
		updateLastUid(rsp.data);
		CommentRespData resp = new CommentRespData();
		List<CommentItem> list = rsp.data;
		// hasMore is true only when a positive page size is reported and the page is full:
		// page_count 20 with 20 users gives true, 15 users gives false, and page_count 0 always
		// gives false.
		if (list != null && rsp.page_max_count > 0 && list.size() >= rsp.page_max_count) {
			resp.hasMore = true;
		} else {
			resp.hasMore = false;
		}
		resp.request = request;
		resp.isSuccess = true;
		resp.feedTimeLine = list;
		if (listener != null) {
			listener.onCommentResult(resp);
		}
	}

	private void handleError(CommentRequest request, String errmsg) {
		CommentRespData resp = new CommentRespData();
		resp.request = request;
		resp.isSuccess = false;
		resp.errorMsg = errmsg;
		if (listener != null) {
			listener.onCommentResult(resp);
		}
	}

	@Override
	public void loadWithParams(final CommentRequest request) {
		ObjectHttpRequest httpRequest = buildRequest(request);
		httpRequest.setEnabled(false);
		
		httpRequest.setParser(new Parser() {

			@Override
			public Object parse(String json) throws Exception {
				UploadLogger.logInfo(TAG, "feedId:" + feedId + " resp json:" + json);
				return PraiseListDataProvider.parseResponse(json);
			}

		});
		
		ThreadHelper.sendRequest(httpRequest, new RequestCallback() {

			@Override
			public void onCancel(ObjectHttpRequest httpReq) {
				handleError(request, " request cancel");
			}

			@Override
			public void onSuccess(ObjectHttpRequest httpReq, Object object) {
				if (object instanceof RawCommentData) {
					RawCommentData rsp = (RawCommentData) object;
					// A parsed body with any ret other than "0" becomes an error carrying the
					// server's errmsg.
					if ("0".equals(rsp.ret)) {
						handleSuccess(request, rsp);
					} else {
						handleError(request, rsp.errmsg);
					}
				} else {
					// Reached when the parser yields something other than RawCommentData.
					handleError(request, "response is null");
				}
			}

			@Override
			public void onError(ObjectHttpRequest httpReq, HttpCode code, String errmsg) {
				handleError(request, errmsg);
			}

		});
	}

	protected ObjectHttpRequest buildRequest(CommentRequest request) {
		MultipartHttpRequest httpRequest = new MultipartHttpRequest();
		httpRequest.setGzip(true);
		httpRequest.setNeedAuth(true);
		httpRequest.setMethod("GET");
		
		String url = "https://www.feeds.example/biz_nyg/nyg/getFeedPraiseList";
		
		httpRequest.setUrl(url);
		httpRequest.addUrlParam("feed_id", feedId);
		// Passes the cursor from the previous successful page, so the server continues after that
		// user.
		httpRequest.addUrlParam("last_uid", lastUid);
		
		UploadLogger.logInfo(TAG, "feedId:" + feedId + " request params:" + httpRequest.getUrlParams());
		
		return httpRequest;
	}

	public static RawCommentData parseResponse(String json) {
		RawCommentData rsp = new RawCommentData();
		try {
			JSONObject jsonObject = new JSONObject(json);
			rsp.ret = jsonObject.optString("ret");
			rsp.errmsg = jsonObject.optString("errmsg");
			// The server's page_count becomes page_max_count, the full-page size handleSuccess
			// compares against.
			rsp.page_max_count = jsonObject.optInt("page_count");
			rsp.comment_count = jsonObject.optInt("comment_count");
			rsp.data = parseCommentList(jsonObject.optJSONArray("list"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	public static List<CommentItem> parseCommentList(JSONArray jsonArray) throws Exception {
		List<CommentItem> list = new ArrayList<CommentItem>();
		// A missing or empty "list" yields an empty list, which leaves the cursor unchanged and
		// sets hasMore false.
		if (jsonArray != null && jsonArray.length() > 0) {
			int N = jsonArray.length();
			for (int i = 0; i < N; i++) {
				list.add(parseComment(jsonArray.getJSONObject(i)));
			}
		}
		return list;
	}

	public static CommentItem parseComment(JSONObject item) throws Exception {
		CommentItem rawFeedItem = new CommentItem();
		String userId = item.optString("userId");
		// userInfo holds the user object as a JSON string, parsed with fastjson; userId comes from
		// the outer entry and overwrites any id inside it.
		String userInfo = item.optString("userInfo");
		rawFeedItem.user_info = JSON.parseObject(userInfo, RawUserInfo.class);
		rawFeedItem.user_info.userId = userId;
		rawFeedItem.mCellType = 3;

		return rawFeedItem;
	}

}
