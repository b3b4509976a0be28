/*
 * Carries an editor's id, nick, head image, title and flag as public serializable strings, with no
 * behaviour.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;

public class Editor implements Serializable {

	private static final long serialVersionUID = -6448317260310660640L;

	public String id;

	public String nick;

	public String headimg;
	
	public String title;
	
	public String flag;
}
