// Stand-in for the QQ open SDK (not served); plain: the QQ app is not installed here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
