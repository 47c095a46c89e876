package game.kemco.billing;

import java.util.Arrays;

/** Test access to the billing stand-in: the items it reports as paid and the orientation it was told. */
public class Billing {
    public static void entitle(String... items) {
        KemcoBilling.entitled.clear();
        KemcoBilling.entitled.addAll(Arrays.asList(items));
    }

    public static int orientation() {
        return KemcoBilling.orientation;
    }
}
