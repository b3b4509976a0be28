/*
 * Holds one piece of content as a type, a value, and a width and height, all kept as strings.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;

public class Content implements Serializable {

	private static final long serialVersionUID = -5120076065269306828L;

	private String type;
	private String value;
	private String width;
	private String height;
}
