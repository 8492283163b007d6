package net.taldebex.nekoland.sample;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f020001;
		public static final int alert_install_player = 0x7f020000;
		public static final int install = 0x7f020002;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 0x7f010000;
	}
}
