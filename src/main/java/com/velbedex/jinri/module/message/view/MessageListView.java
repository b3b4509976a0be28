package com.velbedex.jinri.module.message.view;

public interface MessageListView {
    BaseMessageView getView();
}
