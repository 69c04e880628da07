/*
 * Binds the activity_login_mobile_number layout to eleven typed child views plus its
 * ConstraintLayout root. inflate builds the tree and passes the root to bind, which resolves each
 * child by id in a fixed order. It either returns one immutable holder or throws a
 * NullPointerException naming the first id it could not find. bind also serves callers that
 * already hold an inflated root, and getRoot returns that same root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public final class LoginMobileNumberBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatButton loginButton;

  /**
   * Set from the protocolCheckBox parameter, found under id cb_login_protocol.
   */
  @NonNull
  public final CheckBox cbLoginProtocol;

  @NonNull
  public final EditText mobileNumberInput;

  @NonNull
  public final EditText verificationCodeInput;

  @NonNull
  public final FrameLayout protocolLayout;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final LinearLayout otherLoginLayout;

  @NonNull
  public final TextView oneClickLoginText;

  @NonNull
  public final TextView phoneNationCodeText;

  /**
   * Set from the ruleText parameter, found under id tv_rule.
   */
  @NonNull
  public final TextView tvRule;

  @NonNull
  public final TextView verificationCodeText;

  public LoginMobileNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton loginButton, @NonNull CheckBox protocolCheckBox,
      @NonNull EditText mobileNumberInput, @NonNull EditText verificationCodeInput,
      @NonNull FrameLayout protocolLayout, @NonNull ImageView clearIcon,
      @NonNull LinearLayout otherLoginLayout, @NonNull TextView oneClickLoginText,
      @NonNull TextView phoneNationCodeText, @NonNull TextView ruleText,
      @NonNull TextView verificationCodeText) {
    this.root = rootView;
    this.loginButton = loginButton;
    this.cbLoginProtocol = protocolCheckBox;
    this.mobileNumberInput = mobileNumberInput;
    this.verificationCodeInput = verificationCodeInput;
    this.protocolLayout = protocolLayout;
    this.clearIcon = clearIcon;
    this.otherLoginLayout = otherLoginLayout;
    this.oneClickLoginText = oneClickLoginText;
    this.phoneNationCodeText = phoneNationCodeText;
    this.tvRule = ruleText;
    this.verificationCodeText = verificationCodeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoginMobileNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes have no container to build
    // layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginMobileNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params can be built. Attachment is done below by
    // hand, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_login_mobile_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginMobileNumberBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id at the missing view; the order
    // here decides which id is reported when several are absent.
    missingId: {
      id = R.id.bt_login;
      // findChildViewById infers its return type from this variable, so a view with this id but
      // another class fails with ClassCastException rather than the missing-view error.
      AppCompatButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.cb_login_protocol;
      CheckBox protocolCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (protocolCheckBox == null) {
        break missingId;
      }

      id = R.id.et_mobile_number_input;
      EditText mobileNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberInput == null) {
        break missingId;
      }

      id = R.id.et_verification_code;
      EditText verificationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeInput == null) {
        break missingId;
      }

      id = R.id.fl_login_protocol;
      FrameLayout protocolLayout = ViewBindings.findChildViewById(rootView, id);
      if (protocolLayout == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = R.id.ll_other_login;
      LinearLayout otherLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginLayout == null) {
        break missingId;
      }

      id = R.id.tv_one_click_login;
      TextView oneClickLoginText = ViewBindings.findChildViewById(rootView, id);
      if (oneClickLoginText == null) {
        break missingId;
      }

      id = R.id.tv_phone_nation_code;
      TextView phoneNationCodeText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNationCodeText == null) {
        break missingId;
      }

      id = R.id.tv_rule;
      // Example: if tv_rule is absent but all earlier views exist, id equals R.id.tv_rule at the
      // break and tv_verification_code is never looked up.
      TextView ruleText = ViewBindings.findChildViewById(rootView, id);
      if (ruleText == null) {
        break missingId;
      }

      id = R.id.tv_verification_code;
      TextView verificationCodeText = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new LoginMobileNumberBinding((ConstraintLayout) rootView, loginButton, protocolCheckBox,
          mobileNumberInput, verificationCodeInput, protocolLayout, clearIcon, otherLoginLayout,
          oneClickLoginText, phoneNationCodeText, ruleText, verificationCodeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message carries the id in
    // getResourceName's package:id/name form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
