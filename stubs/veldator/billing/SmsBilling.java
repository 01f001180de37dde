package veldator.billing;

/**
 * STAND-IN for the SMS billing service (the operator's payment by premium SMS), which can't be
 * had here. It sends nothing and answers every request "not paid". Only a test's own call to
 * setPaidForTest may change that answer; nothing in the game calls it.
 */
public final class SmsBilling {
    private static boolean paid;

    /** Would send `messages` SMS messages to pay for `item`; true when paid. */
    public static boolean pay(int item, int messages) {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean answer) {
        paid = answer;
    }
}
