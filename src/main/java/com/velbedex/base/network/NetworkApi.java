/*
 * Combines every host-supplied capability into one interface: parameters, flags, app info, layout
 * changes, connection and host checks, settings, logging and the device id. A single
 * implementation passed to NetworkContext.init then serves each of those getters.
 */
package com.velbedex.base.network;

import com.velbedex.base.network.a.AppInfoProvider;
import com.velbedex.base.network.a.ConnectionChecker;
import com.velbedex.base.network.a.FlagSource;
import com.velbedex.base.network.a.HostFilter;
import com.velbedex.base.network.a.IdProvider;
import com.velbedex.base.network.a.LayoutListener;
import com.velbedex.base.network.a.Logger;
import com.velbedex.base.network.a.Marker;
import com.velbedex.base.network.a.ParamsProvider;
import com.velbedex.base.network.a.SettingsProvider;

public interface NetworkApi extends ParamsProvider, FlagSource, Marker,
		AppInfoProvider, LayoutListener, ConnectionChecker, HostFilter, SettingsProvider, Logger,IdProvider {

}
