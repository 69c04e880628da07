/*
 * Binds the activity_select_sku layout to a button, a RecyclerView, an ImageView, a LinearLayout
 * and a TextView, plus its ConstraintLayout root. inflate builds the tree and forwards its root to
 * bind, which looks each child up by id and throws a NullPointerException naming the first one it
 * cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.zbsh.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectSkuBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatButton nextStepButton;

  /**
   * Only the view reference is held; no adapter or layout manager is set in this class.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView selectSkuBackground;

  /**
   * Found under id select_textview, which SelectGenderAgeBinding also uses for its own
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout selectTextLayout;

  @NonNull
  public final TextView skipText;

  public SelectSkuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton nextStepButton, @NonNull RecyclerView recyclerView,
      @NonNull ImageView selectSkuBackground, @NonNull LinearLayout selectTextLayout,
      @NonNull TextView skipText) {
    this.root = rootView;
    this.nextStepButton = nextStepButton;
    this.recyclerView = recyclerView;
    this.selectSkuBackground = selectSkuBackground;
    this.selectTextLayout = selectTextLayout;
    this.skipText = skipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SelectSkuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params; the manual addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_select_sku, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectSkuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each id is assigned before its lookup, so after a break id is the first missing view in this
    // order.
    missingId: {
      id = R.id.bt_next_step;
      AppCompatButton nextStepButton = ViewBindings.findChildViewById(rootView, id);
      if (nextStepButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // Generic inference casts the found view to RecyclerView; another class under recycler_view
      // throws ClassCastException instead of the missing-view error.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.select_sku_background;
      ImageView selectSkuBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectSkuBackground == null) {
        break missingId;
      }

      id = R.id.select_textview;
      LinearLayout selectTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTextLayout == null) {
        break missingId;
      }

      // Example: if only tv_select_skip is absent, the four earlier lookups succeed and the break
      // leaves id at R.id.tv_select_skip.
      id = R.id.tv_select_skip;
      TextView skipText = ViewBindings.findChildViewById(rootView, id);
      if (skipText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new SelectSkuBinding((ConstraintLayout) rootView, nextStepButton, recyclerView,
          selectSkuBackground, selectTextLayout, skipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
