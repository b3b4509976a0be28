// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0, ERR_COMM = -1, ERR_USER_CANCEL = -2, ERR_SENT_FAILED = -3, ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr, transaction, openId;

    public abstract int getType();

    /** Reads the result fields from the callback bundle, under the SDK's own keys. */
    public void fromBundle(Bundle b) {
        errCode = b.getInt("_wxapi_baseresp_errcode");
        errStr = b.getString("_wxapi_baseresp_errstr");
        transaction = b.getString("_wxapi_baseresp_transaction");
        openId = b.getString("_wxapi_baseresp_openId");
    }
}
