package com.belvotia.util;

public class Constants {
	/** The downloads' folder: under external storage for UtilBiz, under its Download folder for DownloadUtils. */
	public static final String DirName = "luomadiguo";
}
