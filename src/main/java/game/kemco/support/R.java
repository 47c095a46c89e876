package game.kemco.support;

public final class R {
    private R() {}

    public static final class string {
        public static final int supportlib_version=0x7f0f00b8;

        private string() {}
    }
}
