/*
 * A grid item decoration with two columns. It converts a 12dp spacing and a 50dp outer margin to
 * pixels once, at construction. For each item it works out the item's column, row and the index of
 * the last row from the adapter count.
 */
package kr.co.evvavel.jo1.concert;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int outerMargin;
	private int spanCount = 2;

	public ItemDecoration(Activity context) {
		this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		this.outerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		int totalItemCount = parent.getAdapter().getItemCount();

		// Can be RecyclerView.NO_POSITION (-1) for a view being removed; in Java, -1 % 2 is -1.
		int viewPosition = parent.getChildAdapterPosition(view);

		// For example, position 5 gives column 1 and row 2, and with 7 items lastRow is (7 - 1) /
		// 2 = 3.
		int column = viewPosition % spanCount;

		int row = viewPosition / spanCount;

		int lastRow = (totalItemCount - 1) / spanCount;

	}
}
