package game.kemco.sendmail;

public final class R {
    private R() {}

    public static final class string {

        public static final int sm_button_cancel=0x7f0f00af;
        public static final int sm_button_faq=0x7f0f00b0;

        public static final int sm_button_inquiry=0x7f0f00b1;

        public static final int sm_dialog_body=0x7f0f00b2;

        public static final int sm_dialog_title=0x7f0f00b3;

        public static final int sm_faq_url=0x7f0f00b4;

        public static final int sm_mail_body=0x7f0f00b5;

        public static final int sm_version=0x7f0f00b6;

        private string() {}
    }
}
