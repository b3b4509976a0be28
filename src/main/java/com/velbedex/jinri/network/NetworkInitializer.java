/*
 * Wires up the network layer in one static call: NetworkContext receives the app context, main
 * handler, process name, a new HttpExecutors and a new NetParamsProvider, then NetworkConfig's
 * static fields get debug mode, package and version.
 */
package com.velbedex.jinri.network;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.NetworkContext;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

public class NetworkInitializer {

    public static void init() {
        // Application.getInstance() must already be available, as its context, handler and process
        // name are read here.
        NetworkContext.init(Application.getInstance().getApplicationContext(), Application.getInstance().getMainHandler(), Application.getInstance().getProcName(),
                new HttpExecutors(), new NetParamsProvider());

        NetworkConfig.debugMode = DisplayUtils.isDebug();
        NetworkConfig.appPackage = "com.velbedex.jinri";
        NetworkConfig.appVersion = "1.0.9";
    }

}
