/*
 * Binds the activity_select_gender_age layout to eleven typed child views plus its
 * ConstraintLayout root. inflate creates the tree and forwards its root to bind. bind resolves the
 * children by id, top to bottom, and builds the holder only when all are found; otherwise it
 * throws a NullPointerException for the first missing one. Fields are final, so a binding never
 * changes which views it points to.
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

import com.dravanix.zbsh.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectGenderAgeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatButton openAppButton;

  /**
   * Found under id gender_female; the matching checked icon is a separate view under
   * gender_female_checked.
   */
  @NonNull
  public final LinearLayout genderFemaleLayout;

  @NonNull
  public final ImageView genderFemaleCheckedIcon;

  @NonNull
  public final LinearLayout genderMaleLayout;

  @NonNull
  public final ImageView genderMaleCheckedIcon;

  @NonNull
  public final LinearLayout selectAgeLayout;

  @NonNull
  public final TextView selectAgeTitle;

  @NonNull
  public final LinearLayout selectGenderLayout;

  @NonNull
  public final ImageView selectGenderAgeBackground;

  /**
   * Found under id select_textview, the same id name SelectSkuBinding uses for its own
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout selectTextLayout;

  @NonNull
  public final TextView skipText;

  /**
   * Takes the twelve views in field order and stores them unchecked. Arguments of the same class
   * (five LinearLayouts, three ImageViews) can be swapped without a compile error, so bind must
   * keep the order.
   */
  public SelectGenderAgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton openAppButton, @NonNull LinearLayout genderFemaleLayout,
      @NonNull ImageView genderFemaleCheckedIcon, @NonNull LinearLayout genderMaleLayout,
      @NonNull ImageView genderMaleCheckedIcon, @NonNull LinearLayout selectAgeLayout,
      @NonNull TextView selectAgeTitle, @NonNull LinearLayout selectGenderLayout,
      @NonNull ImageView selectGenderAgeBackground, @NonNull LinearLayout selectTextLayout,
      @NonNull TextView skipText) {
    this.root = rootView;
    this.openAppButton = openAppButton;
    this.genderFemaleLayout = genderFemaleLayout;
    this.genderFemaleCheckedIcon = genderFemaleCheckedIcon;
    this.genderMaleLayout = genderMaleLayout;
    this.genderMaleCheckedIcon = genderMaleCheckedIcon;
    this.selectAgeLayout = selectAgeLayout;
    this.selectAgeTitle = selectAgeTitle;
    this.selectGenderLayout = selectGenderLayout;
    this.selectGenderAgeBackground = selectGenderAgeBackground;
    this.selectTextLayout = selectTextLayout;
    this.skipText = skipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SelectGenderAgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes get no container to build layout params
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectGenderAgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to inflate; the root is added by hand below, so true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_select_gender_age, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectGenderAgeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is written before each lookup, so when a break fires it still names the view that was not
    // found.
    missingId: {
      id = R.id.bt_open_app;
      // The variable's type fixes findChildViewById's generic result, so a view of another class
      // under this id throws ClassCastException, not the missing-view error.
      AppCompatButton openAppButton = ViewBindings.findChildViewById(rootView, id);
      if (openAppButton == null) {
        break missingId;
      }

      id = R.id.gender_female;
      LinearLayout genderFemaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (genderFemaleLayout == null) {
        break missingId;
      }

      id = R.id.gender_female_checked;
      ImageView genderFemaleCheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (genderFemaleCheckedIcon == null) {
        break missingId;
      }

      id = R.id.gender_male;
      LinearLayout genderMaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (genderMaleLayout == null) {
        break missingId;
      }

      id = R.id.gender_male_checked;
      ImageView genderMaleCheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (genderMaleCheckedIcon == null) {
        break missingId;
      }

      // Example: with select_age absent, the break leaves id at R.id.select_age and the five later
      // ids are never looked up.
      id = R.id.select_age;
      LinearLayout selectAgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectAgeLayout == null) {
        break missingId;
      }

      id = R.id.select_age_title;
      TextView selectAgeTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectAgeTitle == null) {
        break missingId;
      }

      id = R.id.select_gender;
      LinearLayout selectGenderLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectGenderLayout == null) {
        break missingId;
      }

      id = R.id.select_gender_age_background;
      ImageView selectGenderAgeBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectGenderAgeBackground == null) {
        break missingId;
      }

      id = R.id.select_textview;
      LinearLayout selectTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTextLayout == null) {
        break missingId;
      }

      id = R.id.tv_select_skip;
      TextView skipText = ViewBindings.findChildViewById(rootView, id);
      if (skipText == null) {
        break missingId;
      }

      // Runs only once all eleven views exist; the root must be a ConstraintLayout or this cast
      // throws ClassCastException.
      return new SelectGenderAgeBinding((ConstraintLayout) rootView, openAppButton,
          genderFemaleLayout, genderFemaleCheckedIcon, genderMaleLayout, genderMaleCheckedIcon,
          selectAgeLayout, selectAgeTitle, selectGenderLayout, selectGenderAgeBackground,
          selectTextLayout, skipText);
    }
    // getResourceName turns the int id into package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
