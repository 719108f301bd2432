/*
 * Binds a category list to a horizontal pager inside a recycler row, splitting the categories into
 * pages of up to six, each page shown by its own fragment, with a dot indicator tracking the page.
 * bindViewData builds the adapter once and wires up the pager. The adapter creates one fragment
 * per page and forwards each fragment's selections, as CategoryModel values, to its own subject,
 * which the holder's selectionSubject re-emits. PageChangeListener writes the selected page into
 * currentPosition, which later binds pass to the indicator.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.CategoryItemDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.project.CircleIndicator
import com.fendezo.vitacn.R

class CategoryPagerViewHolder(
    itemView: View,
    requestManager: RequestManager,
    private val parentFragment: Fragment
) :
    RecyclerView.ViewHolder(itemView) {
    companion object {
        /**
         * Upper bound of categories per page; both the page count in bindViewData and the slicing
         * in createFragment divide by it.
         */
        private const val MAX_PAGE_ITEM_COUNT = 6

        fun create(parent: ViewGroup, requestManager: RequestManager, parentFragment: Fragment): CategoryPagerViewHolder =
            CategoryPagerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.vh_basic_audio_category_list,
                    parent,
                    false
                ),
                requestManager,
                parentFragment
            )
    }

    /**
     * Created on the first bind only. Later binds reuse it and its original category list, and the
     * page callback is registered only at that moment.
     */
    private var adapter: CategoryPagerAdapter? = null

    /**
     * Emits the category chosen on any page. It is fed by the adapter's subject once the adapter
     * exists, so subscribers may attach before the first bind.
     */
    val selectionSubject: Subject<CategoryModel> = PublishSubject.create()

    /**
     * Index of the last selected page, written by PageChangeListener only while the indicator is
     * visible.
     */
    private var currentPosition = 0

    fun bindViewData(viewData: TimedSelectableItem) {
        when (viewData) {
            is CategoryItem -> {
                // A new listener object is built on every bind, but it is registered only inside
                // the adapter == null branch below.
                val pageChangeCallback: ViewPager2.OnPageChangeCallback = PageChangeListener(itemView, this)

                if (adapter == null) {
                    adapter = CategoryPagerAdapter(parentFragment, viewData.categories)
                    adapter!!.selectionSubject.subscribe(selectionSubject)
                    itemView.findViewById<ViewPager2>(ViewIds.vp_category).let { vp: ViewPager2 ->
                        vp.adapter = adapter
                        // Restores the page remembered in currentPosition, which is zero for a
                        // fresh holder.
                        vp.setCurrentItem(currentPosition)
                        // Keeps up to three pages on each side of the current one created, so
                        // nearby swipes reuse their fragments.
                        vp.offscreenPageLimit = 3
                        vp.registerOnPageChangeCallback(pageChangeCallback)
                        (vp.getChildAt(0) as? RecyclerView)?.addItemDecoration(CategoryItemDecoration())
                    }
                }

                // Ceiling of size / 6 with a floor of one page: 4 categories give 1, 12 give 2,
                // and 13 give 13 / 6 = 2 plus a remainder page, so 3.
                val pageCount = viewData.categories.size.let {
                    when {
                        it < MAX_PAGE_ITEM_COUNT -> 1
                        it % MAX_PAGE_ITEM_COUNT == 0 -> it / MAX_PAGE_ITEM_COUNT
                        else -> it / MAX_PAGE_ITEM_COUNT + 1
                    }
                }
                // The indicator is shown whenever there are at least two categories, so 2 to 6
                // categories show it with a single dot.
                if (viewData.categories.size > 1) {
                    itemView.findViewById<CircleIndicator>(ViewIds.cv_indicator).show()
                    itemView.findViewById<CircleIndicator>(ViewIds.cv_indicator).setItemMargin(
                        DisplayUtil.dipToPx(5f).toInt())
                    itemView.findViewById<CircleIndicator>(ViewIds.cv_indicator).configure(
                        pageCount,
                        currentPosition,
                        R.drawable.banner_indicator_default,
                        R.drawable.banner_indicator_animation_selected,
                        R.drawable.banner_indicator_animation_selected,
                        DisplayUtil.dipToPx(6f).toInt(),
                        DisplayUtil.dipToPx(6f).toInt()
                    )
                    // Highlights the dot for the pager's actual current item rather than for
                    // currentPosition.
                    itemView.findViewById<CircleIndicator>(ViewIds.cv_indicator).selectIndex(
                        itemView.findViewById<ViewPager2>(ViewIds.vp_category).currentItem,
                        0
                    )
                } else {
                    itemView.findViewById<CircleIndicator>(ViewIds.cv_indicator).setGone()
                }
            }
        }
    }

    inner class CategoryPagerAdapter(parentFragment: Fragment, categoryList: List<CategoryModel>) :
        FragmentStateAdapter(parentFragment) {
        private val categories: List<CategoryModel> = categoryList
        val selectionSubject: Subject<CategoryModel> = PublishSubject.create()

        /**
         * Builds the page at position from a slice of categories, tagging each item with its index
         * in the full list.
         */
        override fun createFragment(position: Int): Fragment {
            val items = arrayListOf<AudioCategoryPagerData>()
            // Six or fewer categories all go on the single page, with indices 0 to size - 1.
            if (categories.size <= MAX_PAGE_ITEM_COUNT) {
                items.addAll(
                    createItemViewDataList(categories)
                )
            } else {
                (position * MAX_PAGE_ITEM_COUNT).let { start ->
                    val end = if (categories.size % MAX_PAGE_ITEM_COUNT != 0 && categories.size / MAX_PAGE_ITEM_COUNT == position) {
                        // Last, partial page ends at the remainder: 13 categories on page 2 give
                        // start 12 and end 12 + 1 - 1 = 12.
                        start + (categories.size % MAX_PAGE_ITEM_COUNT) - 1
                    } else {
                        // Full page of six indices, e.g. page 1 covers 6 to 11.
                        start + MAX_PAGE_ITEM_COUNT - 1
                    }
                    for (i in start..end) {
                        items.add(createItemViewData(categories[i], i))
                    }
                }
            }
            // Each fragment's emitted index is looked up in the full categories list, which
            // matches the global index given to its items, and the category is pushed to the
            // adapter's subject.
            return AudioCategoryFragment.newInstance(
                items
            ).also { fragment ->
                fragment.selectionSubject.subscribe { categoryIndex ->
                    selectionSubject.onNext(categories[categoryIndex])
                }
            }

        }

        /**
         * Ceiling of size / 6, e.g. 13 categories give 3 pages and an empty list gives 0.
         */
        override fun getItemCount(): Int = if (categories.size % MAX_PAGE_ITEM_COUNT == 0) {
            categories.size / MAX_PAGE_ITEM_COUNT
        } else {
            categories.size / MAX_PAGE_ITEM_COUNT + 1
        }

        private fun createItemViewDataList(list: List<CategoryModel>): List<AudioCategoryPagerData> =
            list.mapIndexed { i, category ->
                createItemViewData(category, i)
            }

        /**
         * A missing title becomes an empty string; i is the category's position in the full list,
         * which the subscription in createFragment uses to look the category up again.
         */
        private fun createItemViewData(category: CategoryModel, i: Int): AudioCategoryPagerData =
            AudioCategoryPagerData(
                category.musicCategoryInfo.title ?: "",
                category.cacheKey,
                category.thumbnailUrl,
                i
            )

    }

    private class PageChangeListener(
        private val view: View,
        private val viewHolder: CategoryPagerViewHolder
    ) : ViewPager2.OnPageChangeCallback() {
        /**
         * A page change moves the dot and updates currentPosition only while the indicator is
         * visible, so with a single category the position is never stored.
         */
        override fun onPageSelected(position: Int) {
            if (view.findViewById<CircleIndicator>(ViewIds.cv_indicator).visibility == View.VISIBLE) {
                view.findViewById<CircleIndicator>(ViewIds.cv_indicator).selectIndex(position, 0)
                viewHolder.currentPosition = position
            }
        }
    }
}
