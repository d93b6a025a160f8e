package cn.ralbeza.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
        public static int launch_matrix_background = 2131165364;
        public static int splash = 2131165437;
        public static int splash_icon_transparent = 2131165438;

        private drawable() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034221;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131689503;
        public static int custom_url_scheme = 2131689540;
        public static int package_name = 2131689650;
        public static int press_back_again_to_exit = 2131689656;
        public static int startup_brand_title = 2131689663;
        public static int startup_company_name = 2131689664;
        public static int startup_icp_number = 2131689665;
        public static int startup_load_slow = 2131689666;
        public static int startup_loading_status = 2131689667;
        public static int startup_use_web_app_button = 2131689668;
        public static int startup_web_app_open_failed = 2131689669;
        public static int startup_web_app_url = 2131689670;
        public static int startup_webview_outdated = 2131689671;
        public static int startup_webview_update_button = 2131689672;
        public static int startup_webview_update_failed = 2131689673;
        public static int title_activity_main = 2131689675;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int AppTheme_NoActionBar = 2131755020;
        public static int AppTheme_NoActionBarLaunch = 2131755021;

        private style() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int config = 2131886080;
        public static int file_paths = 2131886081;
        public static int network_security_config = 2131886082;

        private xml() {
        }
    }
}
