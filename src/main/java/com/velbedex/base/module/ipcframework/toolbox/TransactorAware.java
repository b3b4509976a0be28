/*
 * Accepts the peer Transactor to use, or null when the peer is gone.
 */
package com.velbedex.base.module.ipcframework.toolbox;

public interface TransactorAware {

	void setTransactor(Transactor transactor);
}
