/*
 * Abstract runnable carrying a name, which falls back to NoName when null or blank text is given;
 * toString reports the name and a priority of 3.
 */
package com.velbedex.base.network.http.task;

public abstract class NamedTask implements Runnable {
	private String name = "NoName";
	private int priority = 3;

	public NamedTask(String name) {
		setName(name);
	}

	public void setName(String name) {
		if (null == name || name.trim().length() == 0) {
			this.name = "NoName";
		} else {
			this.name = name;
		}
	}

	@Override
	public String toString() {
		return super.toString() + "(tName:" + this.name + "/tPriority:" + priority + ")";
	}
}
