/*
 * Receives every load outcome, success or failure, as a single MessageRespData.
 */
package com.velbedex.jinri.module.message.fetch;

import com.velbedex.jinri.module.message.model.MessageRespData;

public interface MessageDataListener {
    void onDataLoaded(MessageRespData messageRespData);
}
