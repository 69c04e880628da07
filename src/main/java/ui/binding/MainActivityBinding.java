/*
 * Binds the activity_main layout: inflate builds the tree and passes its root to bind. bind treats
 * the root itself as the content layout and finds a LinearLayout, a BottomNavigationView and a
 * divider View by id. The result is one immutable holder, or a NullPointerException naming the
 * first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravanix.zbsh.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * Same object as root: bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout noviceGuideSlideLayout;

  /**
   * Set from the bottomNavigation parameter, found under id nav_view.
   */
  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final View divider;

  public MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout noviceGuideSlideLayout,
      @NonNull BottomNavigationView bottomNavigation, @NonNull View divider) {
    this.root = rootView;
    this.contentLayout = contentLayout;
    this.noviceGuideSlideLayout = noviceGuideSlideLayout;
    this.navView = bottomNavigation;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only lends layout params; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // No lookup is done for this one: the cast root is reused, so a non-ConstraintLayout root
      // throws ClassCastException here, before any id is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ll_novice_guide_slide;
      LinearLayout noviceGuideSlideLayout = ViewBindings.findChildViewById(rootView, id);
      if (noviceGuideSlideLayout == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.view_divide;
      // Any View class matches here, so this step can only fail by absence, not by type.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new MainActivityBinding((ConstraintLayout) rootView, contentLayout,
          noviceGuideSlideLayout, bottomNavigation, divider);
    }
    // id holds the last value set before the break, e.g. R.id.nav_view when the navigation view is
    // the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
