// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1, COMMAND_SENDMESSAGE_TO_WX = 2, COMMAND_GETMESSAGE_FROM_WX = 3,
            COMMAND_SHOWMESSAGE_FROM_WX = 4, COMMAND_ADD_CARD_TO_EX_CARD_PACKAGE = 9;
}
