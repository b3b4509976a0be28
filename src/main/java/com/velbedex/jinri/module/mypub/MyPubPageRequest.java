/*
 * An empty Serializable passed from MyPubListActivity to MyPubPage; it holds no fields.
 */
package com.velbedex.jinri.module.mypub;

import java.io.Serializable;

public class MyPubPageRequest implements Serializable {
    private static final long serialVersionUID = 2657082079789092241L;

    public MyPubPageRequest() {
    }

}
