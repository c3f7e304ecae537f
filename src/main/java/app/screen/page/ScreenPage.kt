/*
 * Pairs a page title and fragment with a fixed position and a separately changeable current
 * position.
 */
package app.screen.page

import androidx.fragment.app.Fragment

class ScreenPage(
    val title: String,
    val fragment: Fragment,
    val position: Int
) {
    /**
     * Starts at position; equals, hashCode and toString ignore it, so changing it leaves equality
     * and hash unchanged.
     */
    @JvmField
    var currentPosition: Int = position

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenPage) return false
        return title == other.title &&
                fragment == other.fragment &&
                position == other.position
    }

    override fun hashCode(): Int =
        (31 * title.hashCode() + fragment.hashCode()) * 31 + position

    override fun toString(): String =
        "ScreenPage(title=$title, fragment=$fragment, position=$position)"
}
