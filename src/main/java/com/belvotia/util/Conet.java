package com.belvotia.util;

public class Conet {
	/** The downloads' folder: under external storage for UtilBiz, under its Download folder for DownloadUtils. */
	public static final String DirName = "luomadiguo";
}
