package dispatch;

import app.pages.PageFactory;

import nodes.AccountNode;

import screens.Screen;

/**
 * Makes the screens that open directly, without a flow.
 */
public final class ScreenFactory {

    private ScreenFactory() {
    }

    /** The direct screen of a transaction that needs no token. */
    public static Screen create(AccountNode transaction) {
        return new Screen(PageFactory.createSmallPage(transaction));
    }
}
