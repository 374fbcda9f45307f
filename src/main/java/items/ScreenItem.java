package items;

/**
 * One element of a screen, drawn by the activity in the order the page lists it.
 */
public abstract class ScreenItem {
}
