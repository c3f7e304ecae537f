/*
 * Builds a search bar inside a CardView by inflating a layout, finding its exit button, clear
 * button and autocomplete input, and attaching listener objects that are each given this view. The
 * color, hint and adapter properties forward every assignment to the input. Init sets the binding
 * first, then applies styled XML attributes through those setters so they reach the input. Hiding
 * the view empties the input.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import app.ui.bindings.SearchBarViews
import app.coverage.ui.SearchSuggestionAdapter
import app.search.listeners.EditorActionHandler
import app.search.listeners.ItemClickHandler
import app.search.listeners.SearchTextWatcher

/**
 * The superclass gets 0 as its default style attribute.
 */
class SearchCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {

    /**
     * Unset until init inflates the layout; the properties below keep their first values without
     * their setters, which push each later value to the input.
     */
    lateinit var binding: SearchBarViews

    /**
     * Starts as black until init applies scvTextColor.
     */
    var textColor = Color.BLACK
        set(value) {
            field = value
            binding?.input?.setTextColor(value)
        }

    var hintTextColor = Color.DKGRAY
        set(value) {
            field = value
            binding?.input?.setHintTextColor(value)
        }

    var hintText: String = ""
        set(value) {
            field = value
            binding?.input?.hint = value
        }

    /**
     * Passing null also goes straight to the input's setAdapter.
     */
    var adapter: SearchSuggestionAdapter? = null
        set(value) {
            field = value
            binding?.input?.setAdapter(value)
        }

    var itemClick : ((Any) -> Unit)? = null

    var editorActionListener : ((TextView, Int, KeyEvent?) -> Unit)? = null

    var closeClick: (() -> Unit)? = null

    init {

        // Inflating with attachToRoot false and then calling addView makes the inflated root this
        // card's child; that root must be a CardView, or the cast below throws ClassCastException.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, false).let {

            addView(it)

            // A layout missing any of the three IDs fails at construction with a
            // NullPointerException that names the resource.
            val clearButton = it.findViewById<AppCompatImageButton>(R.id.clearButton)
                ?: throw missingView(it, R.id.clearButton)
            val exitButton = it.findViewById<AppCompatImageView>(R.id.exitButton)
                ?: throw missingView(it, R.id.exitButton)
            val input = it.findViewById<AppCompatAutoCompleteTextView>(R.id.searchTextView)
                ?: throw missingView(it, R.id.searchTextView)

            binding = SearchBarViews(it as CardView, exitButton, clearButton, input)

            binding?.let { views ->

                views.input.setOnEditorActionListener(EditorActionHandler(this))
                views.input.onItemClickListener = ItemClickHandler(this)
                views.input.addTextChangedListener(SearchTextWatcher(this))
                // The icon and the clear button get the same listener type, told apart only by 0
                // and 1.
                views.icon.setOnClickListener(SearchClickListener(0, this))
                views.clearButton.setOnClickListener(SearchClickListener(1, this))
            }

            // styleable indexes: 0 = hint text, 1 = text color, 2 = hint text color
            context.obtainStyledAttributes(attrs, R.styleable.SearchCardView, 0, 0).run {

                // The hint is set only when the attribute exists, so otherwise it stays at its
                // default. When present, its string is asserted non-null.
                if (this.hasValue(R.styleable.SearchCardView_scvHint))
                    hintText = getString(R.styleable.SearchCardView_scvHint)!!

                // If the attribute is absent, the current value is kept, e.g. Color.BLACK.
                textColor = getColor(R.styleable.SearchCardView_scvTextColor, textColor)
                hintTextColor = getColor(R.styleable.SearchCardView_scvHintColor, hintTextColor)

                setBackgroundColor(this@SearchCardView.resources.getColor(android.R.color.transparent))

                // The TypedArray must not be read after recycle.
                recycle()
            }
        }
    }

    private fun missingView(view: View, id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    /**
     * Runs when this view or an ancestor changes visibility, so hiding a parent also clears the
     * text.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // Setting the text to an empty string is a text change, so the attached
            // SearchTextWatcher sees it too.
            binding?.input?.setText("")
        }
    }
}
