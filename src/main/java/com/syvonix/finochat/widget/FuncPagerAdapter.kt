/*
 * Splits the panel's items into pages of up to eight and builds each page as a four-column grid
 * when the ViewPager asks for it; the grid itself serves as the page key, and destroyItem takes it
 * back out of the container.
 */
package com.syvonix.finochat.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/** The "+" panel's items as pages of a 4 x 2 grid, each an icon over its name; a tap calls onClick. */
class FuncPagerAdapter(private val items: List<FuncItem>, private val onClick: (FuncItem) -> Unit) : PagerAdapter() {

    /**
     * Rounds up: 9 items make (9 + 7) / 8 = 2 pages, 8 make 1, none make 0.
     */
    override fun getCount() = (items.size + PAGE_SIZE - 1) / PAGE_SIZE

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val grid = GridLayout(container.context).apply { columnCount = COLUMNS }
        // Page 1 of 9 items gets only item 8; the 1f weights share the width and height evenly
        // among the cells.
        items.drop(position * PAGE_SIZE).take(PAGE_SIZE).forEach { item ->
            grid.addView(TextView(container.context).apply {
                text = item.name
                gravity = Gravity.CENTER
                setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
                setOnClickListener { onClick(item) }
            }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)))
        }
        container.addView(grid)
        return grid
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    companion object {
        private const val COLUMNS = 4
        private const val PAGE_SIZE = 8
    }
}
