package unnamed;

public class AppConfigBean {
    private boolean is_show_wechat_sign_in;
    private UserData userData;

    public boolean isIs_show_wechat_sign_in() {
        return is_show_wechat_sign_in;
    }

    public void setIs_show_wechat_sign_in(boolean is_show_wechat_sign_in) {
        this.is_show_wechat_sign_in = is_show_wechat_sign_in;
    }

    public UserData getUserData() {
        return userData;
    }

    public static class UserData {
        private boolean is_xryd;

        public boolean isIs_xryd() {
            return is_xryd;
        }
    }
}
