package com.belvotia.util;

public class Conet {
	/** The folder under external storage that downloads go to. */
	public static final String DirName = "luomadiguo";
}
