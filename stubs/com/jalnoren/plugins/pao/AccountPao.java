// Stands in for the account plugin's access object: unpaid unless a test sets it.
package com.jalnoren.plugins.pao;

public class AccountPao {
    private static boolean paid;

    public static boolean isPaid() {
        return paid;
    }

    /** Tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
