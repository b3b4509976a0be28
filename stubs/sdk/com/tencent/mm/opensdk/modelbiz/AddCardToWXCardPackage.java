// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class AddCardToWXCardPackage {
    public static class Resp extends BaseResp {
        public int getType() {
            return 9;
        }
    }
}
