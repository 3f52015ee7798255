package com.mivivan.luomadiguo.uc;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data.  It should not be modified by hand.
 */

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int bg_loading_view=0x7f020000;
		public static final int flash_logo=0x7f020001;
		public static final int icon=0x7f020002;
		public static final int ledi_load_dialog_bg=0x7f020003;
		public static final int progressbar=0x7f020004;
		public static final int sdk_init_loading=0x7f020005;
	}
	public static final class id {
		public static final int iv_icon=0x7f070005;
		public static final int ll_content=0x7f070004;
		public static final int process=0x7f070002;
		public static final int progressBar1=0x7f070003;
		public static final int progress_bar=0x7f070001;
		public static final int text=0x7f070000;
		public static final int tv_text=0x7f070006;
		public static final int webview=0x7f070007;
	}
	public static final class layout {
		public static final int dialog=0x7f030000;
		public static final int ledi_load_dialog=0x7f030001;
		public static final int loading_view=0x7f030002;
		public static final int webview=0x7f030003;
	}
	public static final class string {
		public static final int app_name=0x7f050000;
	}
	public static final class style {
		public static final int MyProgressBarStyleHorizontal=0x7f060000;
	}
	public static final class xml {
		public static final int file_paths=0x7f040000;
		public static final int ledi_tuiguang_id=0x7f040001;
		public static final int sdk_file_paths=0x7f040002;
	}
}
