package app.ui.adapters;

import android.view.View;

import com.dorvetia.pro.models.CategoryModel;

import java.util.List;

/**
 * Category column of the live and movie screens; the selected category is highlighted, and a click goes through MultiClickListener's category branch.
 */
public final class CategoryAdapter extends TextListAdapter {
    public List<CategoryModel> categories;
    public kotlin.jvm.functions.Function3<CategoryModel, Integer, Boolean, kotlin.Unit> listener;

    public int selectedPosition;

    public CategoryAdapter(List<CategoryModel> categories, kotlin.jvm.functions.Function3<CategoryModel, Integer, Boolean, kotlin.Unit> listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    final List<?> rows() {
        return categories;
    }

    @Override
    final String text(int position) {
        return categories.get(position).getName();
    }

    @Override
    final View.OnClickListener click(int position) {
        return new MultiClickListener(this, position, categories.get(position), 4);
    }

    @Override
    final int selectedRow() {
        return selectedPosition;
    }
}
