package com.velbedex.jinri.module.statistics.server;

import java.util.HashMap;

/** Key/value attributes of one tracked event. */
public class EventKv extends HashMap<String, String> {
}
