package th.co.obmevio.firelikethesong.and.resources;

/** Application specific resources. */
public final class R {
	private R() { }

	public static final class string {
        private string () { }

        public static final int all_push = 2131427358;
        public static final int app_id = 2131427359;
        public static final int facebook_app_id = 2131427408;
        public static final int no_push_all_day = 2131427420;
        public static final int no_push_in_night = 2131427421;
        public static final int pushmode_setting = 2131427431;
	}

	public static final class dimen {
        private dimen () { }

        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099725;
	}

    public static final class xml {
        private xml () { }

        public static final int network_security_config = 2131623938;
        public static final int sdk_fileprovider = 2131623939;
    }
}
