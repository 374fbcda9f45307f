package screens;

import app.pages.Page;

/**
 * A screen the controller shows without a flow: the page it draws.
 */
public class Screen {

    private final Page page;

    public Screen(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
