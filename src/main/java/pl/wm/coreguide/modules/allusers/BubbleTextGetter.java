/*
 * Maps a list position to a short label; AllUserAdapter returns the first letter of the name.
 */
package pl.wm.coreguide.modules.allusers;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
